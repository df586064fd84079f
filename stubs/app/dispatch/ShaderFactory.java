// Stand-in for React Native's linear-gradient shader factory (not served), under the name the code uses.
package app.dispatch;

import android.graphics.Shader;

public interface ShaderFactory {
    Shader buildGradient(float width, float height);
}
