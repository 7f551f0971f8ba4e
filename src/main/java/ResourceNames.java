/**
 * Holds the ordered table of level resource names, indexed by the level number that SaveManager
 * stores. The table has six entries named 1t to 6t, followed by m1 to m39.
 */
public final class ResourceNames {

    public ResourceNames() {
    }
    public static String levelFiles[];

    static {
        try {
            Class.forName("com.samsung.util.LCDLight");
        } catch (ClassNotFoundException e) {
        }
        // The array length of 45 becomes levelFiles.length. AdvanceTask treats index length minus
        // one as the final level, so any added entry needs a larger array.
        String s[] = new String[45];
        s[0] = "1t.abm";
        s[1] = "2t.abm";
        s[2] = "3t.abm";
        s[3] = "4t.abm";
        s[4] = "5t.abm";
        s[5] = "6t.abm";
        s[6] = "m1.abm";
        s[7] = "m2.abm";
        s[8] = "m3.abm";
        s[9] = "m4.abm";
        s[10] = "m5.abm";
        s[11] = "m6.abm";
        s[12] = "m7.abm";
        s[13] = "m8.abm";
        s[14] = "m9.abm";
        s[15] = "m10.abm";
        s[16] = "m11.abm";
        s[17] = "m12.abm";
        s[18] = "m13.abm";
        s[19] = "m14.abm";
        s[20] = "m15.abm";
        s[21] = "m16.abm";
        s[22] = "m17.abm";
        s[23] = "m18.abm";
        s[24] = "m19.abm";
        s[25] = "m20.abm";
        s[26] = "m21.abm";
        s[27] = "m22.abm";
        s[28] = "m23.abm";
        s[29] = "m24.abm";
        s[30] = "m25.abm";
        s[31] = "m26.abm";
        s[32] = "m27.abm";
        s[33] = "m28.abm";
        s[34] = "m29.abm";
        s[35] = "m30.abm";
        s[36] = "m31.abm";
        s[37] = "m32.abm";
        s[38] = "m33.abm";
        s[39] = "m34.abm";
        s[40] = "m35.abm";
        s[41] = "m36.abm";
        s[42] = "m37.abm";
        s[43] = "m38.abm";
        s[44] = "m39.abm";
        
        // The entry at index i is the resource for level i, counting from 0.
        levelFiles = s;
    }
}
