package com.bbpos.cswiper;

import com.bbpos.cswiper.CSwiperController.CardSwipeStateChangedListener;
import com.bbpos.cswiper.CSwiperController.CPINStateChangedListener;
import com.bbpos.cswiper.CSwiperController.CommonStateChangedListener;
import com.bbpos.cswiper.CSwiperController.EncryptDataStateChangeListener;
import com.bbpos.cswiper.CSwiperController.ExchangeApduStateChangedListener;
import com.bbpos.cswiper.CSwiperController.ExchangeDataStateChangedListener;
import com.bbpos.cswiper.CSwiperController.GetKsnStateChangedListener;
import com.bbpos.cswiper.CSwiperController.RequestDataStateChangedListener;
import com.bbpos.cswiper.CSwiperController.SetMasterKeyStateChangedListener;

/**
 * CSwiper event listener.
 */
interface CSwiperEventListener extends CardSwipeStateChangedListener,
		CommonStateChangedListener,
		ExchangeApduStateChangedListener,
		GetKsnStateChangedListener,
		RequestDataStateChangedListener,
		SetMasterKeyStateChangedListener,
		EncryptDataStateChangeListener,
		ExchangeDataStateChangedListener,
		CPINStateChangedListener{
	
}
