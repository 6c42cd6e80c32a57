// Stand-in for io.fotoapparat.preview.FrameProcessor (Fotoapparat, not served here).
package io.fotoapparat.preview;

public interface FrameProcessor {

    void process(Frame frame);
}
