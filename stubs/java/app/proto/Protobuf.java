package app.proto;

import java.lang.annotation.Annotation;

/** Stand-in for the Firebase protobuf field annotation type, the key of a field's tag config. */
public interface Protobuf extends Annotation {
}
