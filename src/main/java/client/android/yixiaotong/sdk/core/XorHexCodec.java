/*
 * Computes the XOR of hex strings by expanding each hex digit into four int bits, XORing the bit
 * arrays position by position, then packing the bits back into uppercase hex. xorPairs cuts its
 * input into two-character groups and folds them left to right, feeding each result back into
 * xorHexStrings with the next group. No state is kept between calls.
 */
package client.android.yixiaotong.sdk.core;

class XorHexCodec {

    /**
     * Maps one hex digit, in either case, to 0 to 15; any other character throws, which hexToBits
     * catches and turns into 0.
     */
    private int charToHex(char ch) throws Exception {
        int retInt = 0;
        switch (Character.toUpperCase(ch)) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                retInt = Integer.parseInt(Character.toString(Character.toUpperCase(ch)));
                break;
            case 'A':
                retInt = 10;
                break;
            case 'B':
                retInt = 11;
                break;
            case 'C':
                retInt = 12;
                break;
            case 'D':
                retInt = 13;
                break;
            case 'E':
                retInt = 14;
                break;
            case 'F':
                retInt = 15;
                break;
            default:
                throw new Exception("getIntByChar was wrong");
        }
        return retInt;
    }

    /**
     * Returns a to the power b by repeated multiplication for b of 1 or more, and 1 for b of 0;
     * for example power(2, 3) is 8.
     */
    private int power(int a, int b) {
        int val = a;
        if (b == 0)
            val = 1;
        for (int i = 2; i <= b; i++) {
            val = val * a;
        }
        return val;
    }

    /**
     * Any exception on the way, such as str2 holding fewer bits than str, is swallowed and gives
     * an empty string.
     */
    private String xorHexStrings(String str, String str2) {
        String retStr = "";
        try {
            retStr = binaryToHex(joinDigits(
                    xorBits(hexToBits(str), hexToBits(str2))));
        } catch (Exception e) {

        }
        return retStr;
    }

    private String joinDigits(int[] nums) {
        try {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < nums.length; i++) {
                buffer.append(nums[i]);
            }
            return buffer.toString();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The result length follows the first array, so extra bits in the second are ignored.
     */
    private int[] xorBits(int[] strbitofarry1, int[] strbitofarry2) {
        try {
            int[] b = new int[strbitofarry1.length];
            for (int i = 0; i < b.length; i++) {
                b[i] = strbitofarry1[i] ^ strbitofarry2[i];
            }
            return b;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Left-pads the bit string with zeros to a multiple of four, then converts each group of four;
     * for example "101" becomes "0101" and then "5".
     */
    private String binaryToHex(String str) {
        String hexStr = "";
        int strSize = str.length();
        if (strSize % 4 != 0) {
            int addSize = 4 - (strSize % 4);
            for (int i = 0; i < addSize; i++) {
                str = '0' + str;
            }
        }
        int newSize = str.length();
        int k = newSize / 4;
        for (int i = 0; i < k; i++) {
            hexStr = hexStr + binaryGroupToHexChar(str.substring(i * 4, i * 4 + 4));
        }
        return hexStr;
    }


    /**
     * Sums each digit times its power of two, reading from the right: "0110" gives 0*1 + 1*2 + 1*4
     * + 0*8 = 6, so "6". A group longer than four characters returns null.
     */
    private String binaryGroupToHexChar(String str) {
        String tmpStr = null;
        int groupSize = str.length();
        int count = 0;
        if (groupSize <= 4) {
            for (int i = groupSize; i > 0; i--) {
                count = count + Integer.parseInt(str.substring(i - 1, i)) * power(2, groupSize - i);
            }
            switch (count) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    tmpStr = "" + count;
                    break;
                case 10:
                    tmpStr = "A";
                    break;
                case 11:
                    tmpStr = "B";
                    break;
                case 12:
                    tmpStr = "C";
                    break;
                case 13:
                    tmpStr = "D";
                    break;
                case 14:
                    tmpStr = "E";
                    break;
                case 15:
                    tmpStr = "F";
                    break;
            }
        }
        return tmpStr;
    }

    /**
     * The output has exactly four slots per hex digit, so leading zeros survive; digit '5' gives
     * "101", written into slots 3, 2 and 1, while slot 0 keeps its default 0.
     */
    private int[] hexToBits(String hexStr) {
        int strSize = hexStr.length();
        int[] temp = new int[strSize * 4];
        char[] charArray = hexStr.toCharArray();
        for (int i = 0; i < strSize; i++) {
            int tempInt = 0;
            try {
                tempInt = charToHex(charArray[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] tempBinnaryWithNoHeadZoreArray =
                    Integer.toBinaryString(tempInt).split("");
            // Fill the 4 bits of this hex digit from the lowest bit upwards
            int index = i * 4 + 3;
            for (int j = tempBinnaryWithNoHeadZoreArray.length - 1; j >= 0; j--) {
                temp[index] = Integer.parseInt(tempBinnaryWithNoHeadZoreArray[j]);
                index--;
            }
        }
        return temp;
    }

    /** XORs all two-character hex groups of the string together. */
    String xorPairs(String s) {
        // An odd trailing character is dropped, since only full pairs are taken.
        int strSize = s.length() / 2;
        String[] sArray = new String[strSize];
        for (int i = 0; i < strSize; i++) {
            sArray[i] = s.substring(i * 2, i * 2 + 2);
        }
        String retStr = null;
        // Folding starts at the second group; with "1234" the groups "12" and "34" give 00010010
        // XOR 00110100 = 00100110, returned as "26". Fewer than two groups leave the result null.
        for (int i = 1; i < strSize; i++) {
            if (i == 1) {
                retStr = xorHexStrings(sArray[0], sArray[1]);
            } else {
                retStr = xorHexStrings(retStr, sArray[i]);
            }
        }
        return retStr;
    }
}
