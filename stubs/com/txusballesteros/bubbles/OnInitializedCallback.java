// Stand-in for the bubbles library's OnInitializedCallback (com.txusballesteros.bubbles is not served here).
package com.txusballesteros.bubbles;

public interface OnInitializedCallback {
    void onInitialized();
}
