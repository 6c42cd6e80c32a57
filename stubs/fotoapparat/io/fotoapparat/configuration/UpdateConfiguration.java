// Stand-in for io.fotoapparat.configuration.UpdateConfiguration (Fotoapparat, not served here).
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;

import java.util.function.Function;

public final class UpdateConfiguration {

    private final Function<Iterable<Flash>, Flash> flash;

    private UpdateConfiguration(Function<Iterable<Flash>, Flash> flash) {
        this.flash = flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only flash here; the real builder also updates focus mode and other settings.
     */
    public static final class Builder {
        private Function<Iterable<Flash>, Flash> flash;

        public Builder flash(Function<Iterable<Flash>, Flash> selector) {
            flash = selector;
            return this;
        }

        public UpdateConfiguration build() {
            return new UpdateConfiguration(flash);
        }
    }
}
