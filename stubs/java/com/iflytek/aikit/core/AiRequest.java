// Stand-in for the iFlytek AIKit SDK (not served by any registry): session parameters, text input
// and requested audio format, as key/value maps.
package com.iflytek.aikit.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class AiRequest {
    final Map<String, String> params;
    final Map<String, String> texts;
    final Map<String, String> audio;

    AiRequest(Builder builder) {
        params = new LinkedHashMap<>(builder.params);
        texts = new LinkedHashMap<>(builder.texts);
        audio = new LinkedHashMap<>(builder.audio);
    }

    int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> texts = new LinkedHashMap<>();
        final Map<String, String> audio = new LinkedHashMap<>();

        public Builder clear() {
            params.clear();
            texts.clear();
            audio.clear();
            return this;
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder param(String key, int value) {
            params.put(key, String.valueOf(value));
            return this;
        }

        public Builder text(String key, String value) {
            texts.put(key, value);
            return this;
        }

        public Builder audio(String key, String value) {
            audio.put(key, value);
            return this;
        }

        public AiRequest build() {
            return new AiRequest(this);
        }
    }
}
