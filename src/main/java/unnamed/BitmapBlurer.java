/*
 * Makes a blurred copy of a bitmap with RenderScript's intrinsic blur. The input is wrapped in an
 * allocation, blurred into a second allocation of the same type, and copied into a new bitmap with
 * the input's size and config. Any exception or out-of-memory error gives null, so callers must
 * check the result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurer {
    public static Bitmap blur(Context context, Bitmap input, float radius) {
        Bitmap output = null;

        try {
            // Create output bitmap
            output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
            // Blur the bitmap
            RenderScript rs = RenderScript.create(context);
            Allocation allIn = Allocation.createFromBitmap(rs, input);
            Allocation allOut = Allocation.createTyped(rs, allIn.getType());
            // The blur runs on four-byte pixels, and setRadius accepts only values above 0 up to
            // 25. A radius outside that range throws, which ends in a null result.
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setRadius(radius);
            // Get the blurred output
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);
            allOut.copyTo(output);
            rs.destroy();
        } catch (OutOfMemoryError oomE) {
            output = null;
        } catch (Exception e) {
            output = null;
        }

        return output;
    }
}
