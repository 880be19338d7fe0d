/*
 * Reads XML responses from a payment service into bean objects. Each method feeds the stream to a
 * pull parser as UTF-8 and walks its events until END_DOCUMENT. A start tag whose name matches a
 * known field has its text copied into the bean through nextText, and every other tag is skipped.
 * Matching goes by name alone, at any depth, so a repeated tag overwrites the earlier value. Three
 * methods also collect repeated elements: a container start tag opens a new item, its children
 * fill that item, and the container's end tag adds the item to a list shared with the result.
 */
package com.welsalia.plugin.util;

import android.util.Xml;

import com.welsalia.plugin.bean.AccountInfo;
import com.welsalia.plugin.bean.BatchOrder;
import com.welsalia.plugin.bean.Config;
import com.welsalia.plugin.bean.FormData;
import com.welsalia.plugin.bean.ItemBatch;
import com.welsalia.plugin.bean.ItemOption;
import com.welsalia.plugin.bean.OrderItem;
import com.welsalia.plugin.bean.OrderRequest;
import com.welsalia.plugin.bean.PaymentRequest;
import com.welsalia.plugin.bean.SignedData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML响应解析器
 * 解析各种XML格式的API响应数据
 */
public class ResponseParser {
    
    /**
     * Returns a filled Config even when is_success reports failure, so callers must check
     * is_success or error_code themselves. A field whose tag is missing keeps whatever value a new
     * Config has.
     */
    public static Config parseOrderResponse(InputStream in) throws XmlPullParserException, IOException {
        Config result = new Config();
        XmlPullParser parser = Xml.newPullParser();
        // Passing an explicit encoding makes the parser read the bytes as UTF-8 instead of
        // detecting the charset from the document.
        parser.setInput(in, "utf-8");
        // Before the first next call the parser reports START_DOCUMENT. No case handles that
        // event, so the loop just advances past it.
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // nextText returns the element's text and leaves the parser on that element's
                    // END_TAG. The next call at the bottom of the loop then moves past it, so the
                    // END_TAG case never sees it. An element that has child elements makes
                    // nextText throw XmlPullParserException instead.
                    if ("is_success".equals(parser.getName())) {
                        result.setIsSuccess(parser.nextText());

                    } else if ("error_code".equals(parser.getName())) {
                        result.setErrorCode(parser.nextText());

                    } else if ("merchant_code".equals(parser.getName())) {
                        result.setMerchantCode(parser.nextText());

                    } else if ("token".equals(parser.getName())) {
                        result.setToken(parser.nextText());

                    } else if ("order_id".equals(parser.getName())) {
                        result.setOrderId(parser.nextText());

                    } else if ("order_no".equals(parser.getName())) {
                        result.setOrderNo(parser.nextText());

                    } else if ("order_amount".equals(parser.getName())) {
                        result.setOrderAmount(parser.nextText());

                    } else if ("date".equals(parser.getName())) {
                        result.setDate(parser.nextText());

                    } else if ("digital_sign".equals(parser.getName())) {
                        result.setDigitalSign(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            // Advancing after the switch lets one loop serve every event type. Reaching
            // END_DOCUMENT stops it and returns the bean.
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Only four tags are mapped here, so other fields in the same response, such as order_id, are
     * ignored.
     */
    public static SignedData parseTokenResponse(InputStream in) throws XmlPullParserException, IOException {
        SignedData result = new SignedData();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("is_success".equals(parser.getName())) {
                        result.setIsSuccess(parser.nextText());

                    } else if ("error_code".equals(parser.getName())) {
                        result.setErrorCode(parser.nextText());

                    } else if ("token".equals(parser.getName())) {
                        result.setToken(parser.nextText());

                    } else if ("digital_sign".equals(parser.getName())) {
                        result.setDigitalSign(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }
    
    /**
     * Maps the token, merchant and order fields into AccountInfo. It has no order_no or date
     * mapping, unlike parseOrderResponse, so those tags are skipped.
     */
    public static AccountInfo parsePayToken(InputStream in) throws XmlPullParserException, IOException {
        AccountInfo result = new AccountInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("is_success".equals(parser.getName())) {
                        result.setIsSuccess(parser.nextText());

                    } else if ("error_code".equals(parser.getName())) {
                        result.setErrorCode(parser.nextText());

                    } else if ("token".equals(parser.getName())) {
                        result.setToken(parser.nextText());

                    } else if ("merchant_code".equals(parser.getName())) {
                        result.setMerchantCode(parser.nextText());

                    } else if ("order_id".equals(parser.getName())) {
                        result.setOrderId(parser.nextText());

                    } else if ("order_amount".equals(parser.getName())) {
                        result.setOrderAmount(parser.nextText());

                    } else if ("digital_sign".equals(parser.getName())) {
                        result.setDigitalSign(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }
    
    /**
     * 解析渠道列表响应
     */
    public static BatchOrder parseChannelList(InputStream in) throws XmlPullParserException, IOException {
        // Collects one OrderItem per paychannel element into options. The same list instance is
        // handed to result each time an item is finished, so result sees every item. A response
        // with no paychannel element never calls setItems.
        BatchOrder result = new BatchOrder();
        List<OrderItem> options = new ArrayList<OrderItem>();
        XmlPullParser parser = Xml.newPullParser();
        // Holds the channel being filled between its start and end tags; it is null outside a
        // paychannel element.
        OrderItem item = null;
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("is_success".equals(parser.getName())) {
                        result.setIsSuccess(parser.nextText());

                    } else if ("error_code".equals(parser.getName())) {
                        result.setErrorCode(parser.nextText());

                    } else if ("digital_sign".equals(parser.getName())) {
                        result.setDigitalSign(parser.nextText());

                    } else if ("token".equals(parser.getName())) {
                        // These top-level names are tested before the channel fields. A token or
                        // digital_sign tag inside a paychannel therefore still sets the result's
                        // value, not the item's.
                        result.setToken(parser.nextText());

                    } else if ("paychannel".equals(parser.getName())) {
                        // Opening a paychannel replaces any unfinished item, so its fields start
                        // empty.
                        item = new OrderItem();                     // 新建订单项

                    } else if ("name".equals(parser.getName())) {
                        // The channel fields must appear inside a paychannel element. Outside one,
                        // item is null and this call throws NullPointerException, which this
                        // method does not catch.
                        item.setBankName(parser.nextText());

                    } else if ("id".equals(parser.getName())) {
                        item.setChannelId(parser.nextText());

                    } else if ("bank_code".equals(parser.getName())) {
                        item.setBankCode(parser.nextText());

                    } else if ("card_type".equals(parser.getName())) {
                        item.setCardType(parser.nextText());

                    } else if ("channel_code".equals(parser.getName())) {
                        item.setChannelCode(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The paychannel START_TAG was not read with nextText, so its END_TAG arrives
                    // here. The item is added and then cleared, so a later end tag cannot add it a
                    // second time.
                    if ("paychannel".equals(parser.getName()) && item != null) {
                        options.add(item);
                        result.setItems(options);
                        item = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }


    public static ItemBatch parseBankList(InputStream in) throws XmlPullParserException, IOException {
        // Follows the same pattern as parseChannelList, with bank as the container and ItemOption
        // as the item type. The child tag for the name here is bank_name rather than name.
        ItemBatch bankList = new ItemBatch();
        List<ItemOption> options = new ArrayList<ItemOption>();
        XmlPullParser parser = Xml.newPullParser();
        ItemOption bank = null;
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("is_success".equals(parser.getName())) {
                        bankList.setIsSuccess(parser.nextText());

                    } else if ("error_code".equals(parser.getName())) {
                        bankList.setErrorCode(parser.nextText());

                    } else if ("token".equals(parser.getName())) {
                        bankList.setToken(parser.nextText());

                    } else if ("bank".equals(parser.getName())) {
                        bank = new ItemOption();                    // 银行项

                    } else if ("bank_code".equals(parser.getName())) {
                        // bank_code, bank_name, act_id, card_type and bind_id must sit inside a
                        // bank element, since bank is null elsewhere and the setter would throw.
                        bank.setBankCode(parser.nextText());

                    } else if ("bank_name".equals(parser.getName())) {
                        bank.setBankName(parser.nextText());

                    } else if ("act_id".equals(parser.getName())) {
                        bank.setActId(parser.nextText());

                    } else if ("card_type".equals(parser.getName())) {
                        bank.setCardType(parser.nextText());

                    } else if ("bind_id".equals(parser.getName())) {
                        bank.setBindId(parser.nextText());

                    } else if ("digital_sign".equals(parser.getName())) {
                        // digital_sign is tested after the bank fields but is still a list-level
                        // field, so it sets the list's signature wherever it appears.
                        bankList.setDigitalSign(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Finishing a bank adds it and resets the slot. For example, two bank elements
                    // give options of size 2, with setOptions called twice on the same list.
                    if ("bank".equals(parser.getName()) && bank != null) {
                        options.add(bank);
                        bankList.setOptions(options);
                        bank = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return bankList;
    }
    
    public static PaymentRequest parsePayResponse(InputStream in) throws XmlPullParserException, IOException {
        // Maps fourteen scalar tags into PaymentRequest and gathers paychannel elements as
        // FormData items. The channel child names here are bankcode, channelcode and cardtype,
        // without the underscores parseChannelList expects.
        PaymentRequest result = new PaymentRequest();
        List<FormData> items = new ArrayList<FormData>();
        FormData field = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("is_success".equals(parser.getName())) {
                        result.setIsSuccess(parser.nextText());

                    } else if ("gatewayid".equals(parser.getName())) {
                        result.setGatewayId(parser.nextText());

                    } else if ("digital_sign".equals(parser.getName())) {
                        result.setDigitalSign(parser.nextText());

                    } else if ("tn".equals(parser.getName())) {
                        result.setTn(parser.nextText());

                    } else if ("merchant_id".equals(parser.getName())) {
                        result.setMerchantId(parser.nextText());

                    } else if ("trade_no".equals(parser.getName())) {
                        result.setTradeNo(parser.nextText());

                    } else if ("trade_time".equals(parser.getName())) {
                        result.setTradeTime(parser.nextText());

                    } else if ("trade_sign".equals(parser.getName())) {
                        result.setTradeSign(parser.nextText());

                    } else if ("txmoney".equals(parser.getName())) {
                        result.setTxMoney(parser.nextText());

                    } else if ("orderkey".equals(parser.getName())) {
                        result.setOrderKey(parser.nextText());

                    } else if ("orderinfo".equals(parser.getName())) {
                        result.setOrderInfo(parser.nextText());

                    } else if ("error_code".equals(parser.getName())) {
                        result.setErrorCode(parser.nextText());

                    } else if ("token".equals(parser.getName())) {
                        result.setToken(parser.nextText());

                    } else if ("merchantname".equals(parser.getName())) {
                        result.setMerchantName(parser.nextText());

                    } else if ("paychannel".equals(parser.getName())) {
                        // Creates a fresh FormData for each paychannel. The id, bankcode, name,
                        // channelcode and cardtype branches below need it non-null, so those tags
                        // must sit inside a paychannel element.
                        field = new FormData();                                         // 新建字段

                    } else if ("id".equals(parser.getName())) {
                        field.setId(parser.nextText());

                    } else if ("bankcode".equals(parser.getName())) {
                        field.setBankCode(parser.nextText());

                    } else if ("name".equals(parser.getName())) {
                        field.setName(parser.nextText());

                    } else if ("channelcode".equals(parser.getName())) {
                        field.setChannelCode(parser.nextText());

                    } else if ("cardtype".equals(parser.getName())) {
                        field.setCardType(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only a paychannel end tag completes a field, because the end tags of its
                    // children were already consumed by nextText.
                    if ("paychannel".equals(parser.getName()) && field != null) {
                        items.add(field);
                        result.setItems(items);
                        field = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * 解析订单请求参数
     */
    public static OrderRequest parsePaymentRequest(InputStream in) throws XmlPullParserException, IOException {
        // Reads order parameters rather than a result, so there is no is_success or error_code
        // mapping. The extend_param tag is stored through setMemo.
        OrderRequest response = new OrderRequest();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("merchant_code".equals(parser.getName())) {
                        response.setMerchantCode(parser.nextText());        // 商户号

                    } else if ("notify_url".equals(parser.getName())) {
                        response.setNotifyUrl(parser.nextText());           // 通知地址

                    } else if ("interface_version".equals(parser.getName())) {
                        response.setInterfaceVersion(parser.nextText());    // 接口版本

                    } else if ("sign_type".equals(parser.getName())) {
                        response.setSignType(parser.nextText());            // 签名类型

                    } else if ("sign".equals(parser.getName())) {
                        response.setSign(parser.nextText());                // 签名

                    } else if ("order_no".equals(parser.getName())) {
                        response.setOrderNo(parser.nextText());             // 订单号

                    } else if ("order_time".equals(parser.getName())) {
                        response.setOrderTime(parser.nextText());           // 订单时间

                    } else if ("order_amount".equals(parser.getName())) {
                        response.setOrderAmount(parser.nextText());         // 订单金额

                    } else if ("product_name".equals(parser.getName())) {
                        response.setProductName(parser.nextText());         // 商品名称

                    } else if ("redo_flag".equals(parser.getName())) {
                        response.setRedoFlag(parser.nextText());            // 重复标志

                    } else if ("product_code".equals(parser.getName())) {
                        response.setProductCode(parser.nextText());         // 商品编码

                    } else if ("product_num".equals(parser.getName())) {
                        response.setProductNum(parser.nextText());          // 商品数量

                    } else if ("product_desc".equals(parser.getName())) {
                        response.setProductDesc(parser.nextText());         // 商品描述

                    } else if ("extra_return_param".equals(parser.getName())) {
                        response.setExtraReturnParam(parser.nextText());    // 额外返回参数

                    } else if ("extend_param".equals(parser.getName())) {
                        response.setMemo(parser.nextText());                // 扩展参数

                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return response;
    }

}
