package ixrotix.util;

/** An Exchange ActiveSync check that failed, with its error code (e.g. 1 I/O, 4 certificate, 9 unsupported version). */
public class EasException extends ErrorCodeException {
    public EasException(int errorCode) {
        super(errorCode, "EAS error " + errorCode);
    }
}
