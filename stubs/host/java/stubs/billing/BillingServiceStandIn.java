/*
 * Plain stand-in for the platform's billing service (Google Play's in-app billing v3); not the
 * real thing. It answers unpaid: billing is supported, nothing is owned, every item asked for is
 * offered at a plain price, and no purchase completes (getBuyIntent answers
 * BILLING_RESPONSE_RESULT_ERROR). It has no switch to answer paid; a test that needs owned
 * purchases subclasses Unpaid in the test itself and registers that binder.
 */
package stubs.billing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.ArrayList;

/**
 * The billing service stand-in for Robolectric tests; register(app) makes the app's billing
 * helper bind it.
 */
public class BillingServiceStandIn extends Service {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** The price every offered item is given. */
    public static final String PRICE = "$4.99";

    @Override
    public IBinder onBind(Intent intent) {
        return new Unpaid();
    }

    /**
     * Makes binding the billing intent (action BIND_ACTION, package BILLING_PACKAGE) in this
     * application connect to the unpaid stand-in.
     */
    public static void register(Application app) {
        register(app, new Unpaid());
    }

    /**
     * As register(app), with the given binder answering instead; for tests' own subclasses.
     */
    public static void register(Application app, IInAppBillingService.Stub binder) {
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BILLING_PACKAGE);
        ComponentName componentName = new ComponentName(BILLING_PACKAGE, BillingServiceStandIn.class.getName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, componentName, binder);
    }

    /**
     * The unpaid answers. Public and not final, so a test may subclass it.
     */
    public static class Unpaid extends IInAppBillingService.Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    try {
                        details.add(new JSONObject()
                                .put("productId", sku)
                                .put("type", type)
                                .put("price", PRICE)
                                .put("title", sku)
                                .toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return reply;
        }
    }
}
