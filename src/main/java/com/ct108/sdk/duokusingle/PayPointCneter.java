/*
 * Maps purchase details to a product id using a table loaded once from the ct108paypoint.json
 * asset. getInstance creates the single instance lazily, and its constructor reads the asset
 * through CT108SDKManager's top context into a list of PayInfo rows. The lookup methods then scan
 * that list by price and, outside game aggregation, also by exchange id and exchange id text. They
 * return "" when nothing matches or no table was loaded.
 */
package com.ct108.sdk.duokusingle;

import android.text.TextUtils;
import android.util.Log;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.channelutils.CommonUtils;
import com.ct108.sdk.channelutils.GameAggregationUtils;
import com.ct108.sdk.channelutils.JsonUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPointCneter {
    private static PayPointCneter payPointCneter = null;
    private List<PayInfo> mPayInfos = new ArrayList<PayInfo>();

    private PayPointCneter() {
        init();
    }

    public static PayPointCneter getInstance() {
        if (payPointCneter == null) {
            payPointCneter = new PayPointCneter();
        }

        return payPointCneter;
    }

    /**
     * Any exception, such as a missing asset or a bad price, is logged and ends the loop. Rows
     * parsed before it stay in the list, and later rows are lost.
     */
    public void init() {
        try {
            InputStream inputStream = CT108SDKManager.getInstance().getTopContext().getAssets().open("ct108paypoint.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("paypoints");
            for (int i = 0; i < jsonArray.length(); i++) {
                PayInfo payInfo = new PayInfo();
                JSONObject jsonPayInfo = jsonArray.getJSONObject(i);
                payInfo.price = Integer.parseInt(jsonPayInfo.getString("price"));
                String exchangeIdStr = jsonPayInfo.getString("exchange_id");
                // An empty exchange_id is stored as 0; price has no such fallback and must be
                // numeric.
                if (TextUtils.isEmpty(exchangeIdStr)) {
                    exchangeIdStr = "0";
                }
                payInfo.exchange_id = Integer.parseInt(exchangeIdStr);
                payInfo.exchangeid = jsonPayInfo.getString("exchangeid");
                payInfo.productid = jsonPayInfo.getString("productid");
                mPayInfos.add(payInfo);
            }
        } catch (Exception e) {
            Log.e("phenix", "init exception", e);
        }

    }

    public String getPayPoint(Hashtable<String, String> purchaseInfo) {
        if (purchaseInfo != null && purchaseInfo.size() != 0 && mPayInfos.size() != 0) {

            // A missing or non-numeric Product_Price makes Integer.parseInt throw out of this
            // method. The exchange id text is read from the ExchangeId key of the through_data
            // JSON.
            int price = Integer.parseInt(purchaseInfo.get("Product_Price"));
            int exchangeId = Integer.parseInt(CommonUtils.getValue(purchaseInfo, "Exchange_Id", "1"));
            String exchangeid = JsonUtil.getStringFromJsonStr(CommonUtils.getValue(purchaseInfo, "through_data", ""), "ExchangeId");
            return getPayPoint(price, exchangeId, exchangeid);
        } else {
            return "";
        }
    }

    private String getPayPoint(int price, int exchangeId, String exchangeid) {
        String pt = "";
        Log.i("phenix", price + ";" + exchangeId + ";" + exchangeid);

        // The loops never break, so the last matching row wins: with two rows priced 600, the
        // second row's productid is returned.
        if (GameAggregationUtils.isOpenGameAggregation()) {
            for (PayInfo payInfo : mPayInfos) {
                if (payInfo.price == price) {
                    pt = payInfo.productid;
                }
            }
        } else {
            for (PayInfo payInfo : mPayInfos) {
                if (payInfo.price == price && payInfo.exchange_id == exchangeId) {
                    // With no exchange id text, any row matching price and exchange_id fits;
                    // otherwise the text must also equal the row's exchangeid.
                    if (TextUtils.isEmpty(exchangeid)){
                        pt = payInfo.productid;
                    } else {
                        if (exchangeid.equals(payInfo.exchangeid)){
                            pt = payInfo.productid;
                        }
                    }

                }
            }
        }

        Log.i("phenix", "pay point is :" + pt);
        return pt;
    }

    /**
     * Matches on price alone, like the aggregation branch, and returns the last match.
     */
    public String getH5PayPoint(int price) {
        String pt = "";

        for (PayInfo payInfo : mPayInfos) {
            if (payInfo.price == price) {
                pt = payInfo.productid;
            }
        }
        return pt;
    }

    /**
     * One row of the paypoints array: exchange_id holds the numeric field and exchangeid the text
     * field, and getPayPoint compares both.
     */
    class PayInfo {
        public int price;
        public int exchange_id;
        public String exchangeid;
        public String productid;
    }
}
