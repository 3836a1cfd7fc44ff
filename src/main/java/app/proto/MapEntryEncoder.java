package app.proto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;
import java.util.Map;

/**
 * Mode 0 writes a map entry as a nested message, with the key under tag 1 and the value under tag
 * 2. Every other mode always throws.
 */
public final class MapEntryEncoder implements ObjectEncoder {
    public final int mode;

    public MapEntryEncoder(int mode) {
        this.mode = mode;
    }

    @Override
    public final void encode(Object value, Object writer) throws IOException {
        switch (mode) {
            case 0: {
                Map.Entry entry = (Map.Entry) value;
                ObjectEncoderContext context = (ObjectEncoderContext) writer;
                // The writer must be an ObjectEncoderContext, such as ProtobufWriter, which passes itself.
                context.addObject(ProtobufWriter.KEY, entry.getKey());
                context.addObject(ProtobufWriter.VALUE, entry.getValue());
                return;
            }
            case 1:
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            default:
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
    }
}
