// Stand-in for the DU ad SDK's error under its obfuscated name (com.duapps.ad.a_2); b() is the
// error message.
package com.duapps.ad;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
