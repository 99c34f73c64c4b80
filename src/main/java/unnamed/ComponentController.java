/*
 * Declares how callers list package names and set a component's state, with failures reported as
 * ComponentException.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface ComponentController {
    List<String> getPackageNames();

    void setComponentState(Context context, ComponentName component, int state) throws ComponentException;
}
