/*
 * Turns server response text into model objects. parseBase reads the outer envelope's status, data
 * and status_text with org.json, and parseUpdateModel decodes a model from that envelope's data.
 * Every other method takes a JSON string and decodes it with Gson, either as one object or as an
 * array handled element by element into a list. Single-object methods return null for null or
 * empty input and let Gson errors reach the caller, while list methods return an empty list and
 * catch errors, keeping the elements read before a failure. Each call builds its own Gson, so the
 * methods share no state.
 */
package cn.alvirex.fenqi.http.parse;

import android.text.TextUtils;

import cn.alvirex.fenqi.model.AddressModel;
import cn.alvirex.fenqi.model.BankModel;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BillsContentModel;
import cn.alvirex.fenqi.model.BillsModel;
import cn.alvirex.fenqi.model.CountyModel;
import cn.alvirex.fenqi.model.CouponPageModel;
import cn.alvirex.fenqi.model.CreditPageModel;
import cn.alvirex.fenqi.model.CustomContent;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.HomeDataModel;
import cn.alvirex.fenqi.model.HospitalModel;
import cn.alvirex.fenqi.model.ImageCodeModel;
import cn.alvirex.fenqi.model.LoginModel;
import cn.alvirex.fenqi.model.MessageListModel;
import cn.alvirex.fenqi.model.MessageModel;
import cn.alvirex.fenqi.model.MobileServiceModel;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.model.NoticeModel;
import cn.alvirex.fenqi.model.OptionsModel;
import cn.alvirex.fenqi.model.OrderListModel;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.model.OrderTradeModel;
import cn.alvirex.fenqi.model.PayResultModel;
import cn.alvirex.fenqi.model.ProductCouponModel;
import cn.alvirex.fenqi.model.ProductsModel;
import cn.alvirex.fenqi.model.ProvinceModel;
import cn.alvirex.fenqi.model.ReasonModel;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.model.UpdateModel;
import cn.alvirex.fenqi.model.UserInfoModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.utils.Slog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseTool {

    //return a base model
    public static BaseModel parseBase(String content) {
        // Created up front and returned even when parsing fails, so callers never get null; a
        // field whose key is missing keeps the model's default.
        BaseModel baseModel = new BaseModel();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                // Keys are read in this order, so if status holds a non-numeric value getInt
                // throws, and data and status_text are never set.
                if (object.has("status")) {
                    baseModel.setStatus(object.getInt("status"));
                }
                if (object.has("data")) {
                    // getString turns a nested object or array into its JSON text, which the other
                    // parse methods can then decode a second time.
                    baseModel.setData(object.getString("data"));
                }
                if (object.has("status_text")) {
                    baseModel.setStatusText(object.getString("status_text"));
                }

            } catch (Exception e) {
                // Malformed text is only printed; the model keeps whatever fields were set before
                // the exception.
                e.printStackTrace();
            }
        }
        return baseModel;
    }

    /**
     * The only method that takes the envelope itself: it decodes the data text, and returns null
     * when the envelope is null or its data is empty.
     */
    public static UpdateModel parseUpdateModel(BaseModel baseModel) {
        UpdateModel updateModel = null;
        if (baseModel != null && !TextUtils.isEmpty(baseModel.getData())) {
            Gson gson = new Gson();
            updateModel = gson.fromJson(baseModel.getData(), UpdateModel.class);
        }
        return updateModel;
    }

    /**
     * Decodes the whole string as one object; null or empty input yields null, and malformed JSON
     * throws from Gson because nothing here catches it.
     */
    public static UserModel parseUserModel(String content) {
        UserModel userModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            userModel = gson.fromJson(content, UserModel.class);
        }
        return userModel;
    }

    /**
     * Same single-object pattern: the emptiness check runs before Gson, so Gson never sees null
     * input.
     */
    public static NoticeModel parseNoticeModel(String content) {
        NoticeModel noticeModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            noticeModel = gson.fromJson(content, NoticeModel.class);
        }
        return noticeModel;
    }

    /**
     * A JSON literal null also decodes to null, so callers must check the result even when the
     * content is not empty.
     */
    public static ImageCodeModel parseImageCode(String content) {
        ImageCodeModel imageCodeModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            imageCodeModel = gson.fromJson(content, ImageCodeModel.class);
        }
        return imageCodeModel;
    }

    /**
     * Unlike the methods that return a List, this decodes the whole content as one wrapper object.
     */
    public static MessageListModel parseMessageList(String content) {
        MessageListModel messageListModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            messageListModel = gson.fromJson(content, MessageListModel.class);
        }
        return messageListModel;
    }

    /**
     * Decodes an array one element at a time: org.json hands each element's JSON text to Gson,
     * e.g. "[{...},{...}]" gives two models in array order. Null or empty input, or an empty
     * array, returns an empty list.
     */
    public static List<AddressModel> parseAddressList(String content) {
        List<AddressModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                // A string that is not a JSON array throws here, and the catch leaves the list
                // empty.
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        AddressModel addressModel = gson.fromJson(array.getString(i), AddressModel.class);
                        // An element that is JSON null parses to null and is skipped.
                        if (addressModel == null) {
                            continue;
                        }
                        Slog.e("json", "index:" + i + ", " + addressModel.getName());
                        list.add(addressModel);
                    }
                }
            } catch (Exception e) {
                // A failing element stops the loop; models added before it stay in the returned
                // list.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns null for empty input; otherwise the Gson result, and a decoding error is thrown to
     * the caller.
     */
    public static HomeDataModel parseHomeModel(String content) {
        HomeDataModel homeDataModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            homeDataModel = gson.fromJson(content, HomeDataModel.class);
        }
        return homeDataModel;
    }

    /**
     * Decodes the whole product list response as one object rather than a List.
     */
    public static ProductsModel parseProductList(String content) {
        ProductsModel productsModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            productsModel = gson.fromJson(content, ProductsModel.class);
        }
        return productsModel;
    }

    /**
     * Decodes one product; malformed content throws rather than yielding null.
     */
    public static GoodsModel parseProduct(String content) {
        GoodsModel goodsModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            goodsModel = gson.fromJson(content, GoodsModel.class);
        }
        return goodsModel;
    }

    /**
     * Same single-object pattern as the other order parsers; each call builds a fresh Gson.
     */
    public static OrderModel parseOrderModel(String content) {
        OrderModel orderModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            orderModel = gson.fromJson(content, OrderModel.class);
        }
        return orderModel;
    }

    /**
     * Decodes a coupon page as one object; null or empty input gives null.
     */
    public static CouponPageModel parseCouponPageModel(String content) {
        CouponPageModel couponPageModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            couponPageModel = gson.fromJson(content, CouponPageModel.class);
        }
        return couponPageModel;
    }

    /**
     * 登录
     */
    public static LoginModel parseLoginModel(String content) {
        // A failed decode throws to the caller, so a null return only means the content was null
        // or empty.
        LoginModel loginModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            loginModel = gson.fromJson(content, LoginModel.class);
        }
        return loginModel;
    }

    /**
     * 获取订单信息
     */
    public static OrderListModel parseOrderList(String content) {
        // Decodes the list response as one wrapper object, not element by element like
        // parseReasonList.
        OrderListModel orderListModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            orderListModel = gson.fromJson(content, OrderListModel.class);
        }
        return orderListModel;
    }

    /**
     * Same element-by-element scheme as parseAddressList, but it does not skip null results before
     * adding them.
     */
    public static List<ReasonModel> parseReasonList(String content) {
        List<ReasonModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        ReasonModel reasonModel = gson.fromJson(array.getString(i), ReasonModel.class);
                        list.add(reasonModel);
                    }
                }
            } catch (Exception e) {
                // On an error the list keeps the reasons decoded so far, so a short list can mean
                // either a short array or a failure mid-way.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Decodes a single object; empty input yields null rather than an empty model.
     */
    public static ProductCouponModel parseProductCoupon(String content) {
        ProductCouponModel productCouponModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            productCouponModel = gson.fromJson(content, ProductCouponModel.class);
        }
        return productCouponModel;
    }

    /**
     * When no error occurs the list has one entry per array element, in array order.
     */
    public static List<BankModel> parseBankList(String content) {
        List<BankModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        BankModel bankModel = gson.fromJson(array.getString(i), BankModel.class);
                        list.add(bankModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Decodes one options object; callers must handle null for empty content.
     */
    public static OptionsModel parseOptions(String content) {
        OptionsModel optionsModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            optionsModel = gson.fromJson(content, OptionsModel.class);
        }
        return optionsModel;
    }

    /**
     * Each array element is decoded as a province; an element of the wrong shape can throw and end
     * the loop early.
     */
    public static List<ProvinceModel> parseProvinceList(String content) {
        List<ProvinceModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        ProvinceModel areaModel = gson.fromJson(array.getString(i), ProvinceModel.class);
                        list.add(areaModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same array scheme as the province list, applied to county elements.
     */
    public static List<CountyModel> parseCountyList(String content) {
        List<CountyModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        CountyModel areaModel = gson.fromJson(array.getString(i), CountyModel.class);
                        list.add(areaModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns a list of bill models; parseBillsModel below decodes a different single bill-content
     * object.
     */
    public static List<BillsModel> parseBillsList(String content) {
        List<BillsModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        BillsModel billsModel = gson.fromJson(array.getString(i), BillsModel.class);
                        list.add(billsModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Never returns null: empty input, a non-array string or a decoding failure all still return
     * the list built so far.
     */
    public static List<HospitalModel> parseHospitalList(String content) {
        List<HospitalModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(content);
                if (array != null && array.length() > 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        HospitalModel hospitalModel = gson.fromJson(array.getString(i), HospitalModel.class);
                        list.add(hospitalModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Decodes a credit page as one object; malformed content throws.
     */
    public static CreditPageModel parseCredit(String content) {
        CreditPageModel creditPageModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            creditPageModel = gson.fromJson(content, CreditPageModel.class);
        }
        return creditPageModel;
    }

    /**
     * Same single-object pattern; null or empty content gives null.
     */
    public static MyCreditModel parseMyCredit(String content) {
        MyCreditModel myCreditModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            myCreditModel = gson.fromJson(content, MyCreditModel.class);
        }
        return myCreditModel;
    }

    /**
     * Returns null only for empty content; Gson errors reach the caller.
     */
    public static TradeModel parseTrade(String content) {
        TradeModel tradeModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            tradeModel = gson.fromJson(content, TradeModel.class);
        }
        return tradeModel;
    }

    /**
     * Decodes an order trade model; it is a separate type from the one parseTrade returns.
     */
    public static OrderTradeModel parseOrderTrade(String content) {
        OrderTradeModel tradeModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            tradeModel = gson.fromJson(content, OrderTradeModel.class);
        }
        return tradeModel;
    }

    /**
     * Decodes user info as one object with a fresh Gson.
     */
    public static UserInfoModel parseUserInfo(String content) {
        UserInfoModel userInfoModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            userInfoModel = gson.fromJson(content, UserInfoModel.class);
        }
        return userInfoModel;
    }

    /**
     * Null or empty content yields null, so a missing pay result and an empty response look the
     * same to callers.
     */
    public static PayResultModel parsePayResult(String content) {
        PayResultModel payResultModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            payResultModel = gson.fromJson(content, PayResultModel.class);
        }
        return payResultModel;
    }

    /**
     * Decodes a CustomContent object from the given string with the same single-object pattern.
     */
    public static CustomContent parseCustomContent(String content) {
        CustomContent customContent = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            customContent = gson.fromJson(content, CustomContent.class);
        }
        return customContent;
    }

    /**
     * Decodes one message, while parseMessageList decodes the list wrapper.
     */
    public static MessageModel parseMessage(String content) {
        MessageModel messageModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            messageModel = gson.fromJson(content, MessageModel.class);
        }
        return messageModel;
    }

    /**
     * Same single-object pattern; malformed JSON throws.
     */
    public static MobileServiceModel parseMobileService(String content) {
        MobileServiceModel mobileServiceModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            mobileServiceModel = gson.fromJson(content, MobileServiceModel.class);
        }
        return mobileServiceModel;
    }

    /**
     * Decodes a single BillsContentModel, unlike parseBillsList, which returns a list of
     * BillsModel.
     */
    public static BillsContentModel parseBillsModel(String content) {
        BillsContentModel billsModel = null;
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            billsModel = gson.fromJson(content, BillsContentModel.class);
        }
        return billsModel;
    }
}
