package client.android.yixiaotong.sdk.core;

class HexDecoder {

    private HexDecoder() { }

    /**
     * The SDK's coded strings stay coded: the argument is handed back as it is.
     */
    static String decode(String codes) {
        return codes;
    }
}
