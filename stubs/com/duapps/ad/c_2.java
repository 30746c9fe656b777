// Stand-in for the DU ad SDK's native ad listener under its obfuscated name (com.duapps.ad.c_2):
// a(ad) is the load callback, a(ad, error) the error callback, b(ad) the click callback.
package com.duapps.ad;

public interface c_2 {

    void a(f ad);

    void a(f ad, a_2 error);

    void b(f ad);
}
