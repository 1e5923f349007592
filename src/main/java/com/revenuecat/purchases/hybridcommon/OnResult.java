/*
 * Callback interface with two outcomes: a string-keyed result map, or an ErrorContainer.
 */
package com.revenuecat.purchases.hybridcommon;

import java.util.Map;

public interface OnResult {
    void onReceived(Map<String, ?> result);
    void onError(ErrorContainer error);
}
