/*
 * Mutable holder for a parsed server reply header: encryption method, action code, error code and
 * body length, each set and read through plain accessors with no checks. The Java widths of the
 * four fields are 1, 2, 4 and 4 bytes.
 */
package com.nd.dianjin.webservice;

/**
 * 服务器回应的包头
 */
public class ServiceResponse {
    /**
     * 加密方式
     */
    private byte encryptionMethod;
    /**
     * 行为码
     */
    private short act;
    /**
     * 错误码
     */
    private int responErrorCode;
    /**
     * 包体长度
     */
    private int packageBodyLength;

    public byte getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(byte encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public short getAct() {
        return act;
    }

    public void setAct(short act) {
        this.act = act;
    }

    public int getResponErrorCode() {
        return responErrorCode;
    }

    public void setResponErrorCode(int responErrorCode) {
        this.responErrorCode = responErrorCode;
    }

    public int getPackageBodyLength() {
        return packageBodyLength;
    }

    public void setPackageBodyLength(int packageBodyLength) {
        this.packageBodyLength = packageBodyLength;
    }
}
