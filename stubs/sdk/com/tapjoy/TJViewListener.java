// Stand-in for the Tapjoy SDK view listener.
package com.tapjoy;

public interface TJViewListener
{
    void onViewWillOpen(int viewType);
    void onViewDidOpen(int viewType);
    void onViewWillClose(int viewType);
    void onViewDidClose(int viewType);
}
