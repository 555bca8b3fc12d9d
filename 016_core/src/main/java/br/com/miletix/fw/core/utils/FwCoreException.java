/*
 * Unchecked exception for framework failures; each constructor passes its message and wrapped
 * Exception unchanged to RuntimeException, so callers need no throws clause.
 */
package br.com.miletix.fw.core.utils;

public class FwCoreException extends RuntimeException {

    private static final long serialVersionUID = -3042974478882627571L;

    /**
     * With only a cause, the message becomes the cause's toString(), or null when the cause is
     * null.
     */
    public FwCoreException(Exception ex) {
        super(ex);
    }

    public FwCoreException() {
        super();
    }

    public FwCoreException(String msg) {
        super(msg);
    }

    public FwCoreException(String message, Exception ex) {
        super(message, ex);
    }

}
