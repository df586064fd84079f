// Stand-in for the OneSignal SDK's operation-repo Operation (internal name; not served): a model that the
// operation queue and executors pass around. No member of its own is used here.
package app.work;

import com.onesignal.common.modeling.Model;

public abstract class Operation extends Model {
}
