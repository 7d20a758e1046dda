// Stand-in for the unidentified, obfuscated library class g.a.a.c_2 that MainActivity asks on
// each back press whether it consumes the press. The library is not served; this stand-in never
// consumes one, so back handling goes on as MainActivity describes.
package g.a.a;

import android.app.Activity;

public class c_2 {

    public static boolean a(Activity activity) {
        return false;
    }
}
