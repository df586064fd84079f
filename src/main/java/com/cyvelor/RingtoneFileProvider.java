/*
 * An empty FileProvider subclass that inherits all of its behavior unchanged.
 */
package com.cyvelor;

import androidx.core.content.FileProvider;

public final class RingtoneFileProvider extends FileProvider {
}
