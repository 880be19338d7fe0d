package com.bbpos.cswiper;

import com.bbpos.cswiper.CSwiperController.CardSwipeStateChangedListener;
import com.bbpos.cswiper.CSwiperController.CommonStateChangedListener;
import com.bbpos.cswiper.CSwiperController.ExchangeApduStateChangedListener;
import com.bbpos.cswiper.CSwiperController.GetKsnStateChangedListener;
import com.bbpos.cswiper.CSwiperController.RequestDataStateChangedListener;

/**
 * CSwiper event listener.
 */
interface CSwiperEventListener extends CardSwipeStateChangedListener,
		CommonStateChangedListener,
		ExchangeApduStateChangedListener,
		GetKsnStateChangedListener,
		RequestDataStateChangedListener{
	
}
