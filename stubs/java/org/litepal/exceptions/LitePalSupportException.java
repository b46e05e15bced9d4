// Stand-in for LitePal 3.x (org.litepal): thrown when a row cannot be mapped to or from an entity.
package org.litepal.exceptions;

public class LitePalSupportException extends RuntimeException {
    public LitePalSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
