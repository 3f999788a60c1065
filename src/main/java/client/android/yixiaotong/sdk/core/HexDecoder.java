package client.android.yixiaotong.sdk.core;

class HexDecoder {

    private HexDecoder() { }

    /**
     * Turns comma-separated decimal character codes into text, one character per code.
     */
    static String decode(String codes) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes.split(",")) {
            sb.append((char) Integer.parseInt(code.trim()));
        }
        return sb.toString();
    }
}
