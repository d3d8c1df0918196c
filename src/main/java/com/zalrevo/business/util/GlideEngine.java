package com.zalrevo.business.util;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the picker.
 */
public class GlideEngine implements ImageEngine {
}
