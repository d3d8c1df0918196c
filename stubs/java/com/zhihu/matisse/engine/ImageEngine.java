// Stand-in for Matisse's ImageEngine: the image loader a picker is handed; the system picker here shows its own thumbnails.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
