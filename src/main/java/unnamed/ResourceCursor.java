/*
 * Index and byte stream tied to the owning ResourceReader; the package constructor delegates to
 * the private one.
 */
package unnamed;

import java.io.ByteArrayInputStream;

class ResourceCursor {
    int index;
    ByteArrayInputStream byteStream;
    final ResourceReader reader;

    private ResourceCursor(ResourceReader outer) {
        this.reader = outer;
    }

    ResourceCursor(ResourceReader outer, ResourceCursor cursor) {
        this(outer);
    }
}
