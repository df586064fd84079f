package com.cyvelor;

import s0.e_2;

// File provider for files shared out of the app.
public final class ShareOutFileProvider extends e_2 {
}
