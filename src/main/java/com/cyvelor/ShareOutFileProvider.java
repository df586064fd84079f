package com.cyvelor;

import androidx.core.content.FileProvider;

// File provider for files shared out of the app.
public final class ShareOutFileProvider extends FileProvider {
}
