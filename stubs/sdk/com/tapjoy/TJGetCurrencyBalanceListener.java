// Stand-in for the Tapjoy SDK currency-balance listener.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener
{
    void onGetCurrencyBalanceResponse(String currencyName, int pointsTotal);
    void onGetCurrencyBalanceResponseFailure(String error);
}
