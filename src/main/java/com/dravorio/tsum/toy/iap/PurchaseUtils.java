package com.dravorio.tsum.toy.iap;

import java.util.Arrays;
import java.util.List;

public class PurchaseUtils {
    public static final String SKU_REMOVE_ADS = "remove_ads";
    public static final String SKU_SUPERIOR_BUNDLE = "superior_bundle";
    private static final List<String> SKUS = Arrays.asList("coins_small", "coins_medium", "coins_large",
            SKU_REMOVE_ADS, SKU_SUPERIOR_BUNDLE);

    /** The app's "inapp" skus. */
    public static List<String> getSkuList() {
        return SKUS;
    }

    /** Each inapp sku is one pack; subscriptions and unknown skus count none. */
    public static int getPackCount(String sku) {
        return SKUS.contains(sku) ? 1 : 0;
    }

    /** Coin packs are consumed once granted, so they can be bought again. */
    public static boolean isConsumable(String sku) {
        return getPackCount(sku) > 0 && !SKU_REMOVE_ADS.equals(sku) && !SKU_SUPERIOR_BUNDLE.equals(sku);
    }
}
