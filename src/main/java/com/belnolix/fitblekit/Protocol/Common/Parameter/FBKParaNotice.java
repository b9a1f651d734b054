/*
 * Holds one on/off flag per notification source, all false until set. Each flag has an isX getter
 * and a setX setter that store the value as given; nothing ties the flags together, so any mix of
 * them can be set.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Parameter
 * TODO：通知消息
 */
public class FBKParaNotice {
    /* 应用软件APP */
    private boolean isMissedCall;//未接电话
    private boolean isMail;//邮件
    private boolean isMessage;//信息
    private boolean isWeChat;//微信
    private boolean isQQ;//QQ
    private boolean isSkype;//Skype
    private boolean isWhatsAPP;//WhatsAPP
    private boolean isFaceBook;//FaceBook
    private boolean isOthers;//其它消息

    /**
     * The getter shares its field's name; Java keeps fields and methods in separate namespaces, so
     * this returns the field.
     */
    public boolean isMissedCall() {
        return isMissedCall;
    }

    /**
     * The parameter drops the is prefix, so the bare name on the left is the field and no this is
     * needed.
     */
    public void setMissedCall(boolean missedCall) {
        isMissedCall = missedCall;
    }

    public boolean isMail() {
        return isMail;
    }

    public void setMail(boolean mail) {
        isMail = mail;
    }

    public boolean isMessage() {
        return isMessage;
    }

    public void setMessage(boolean message) {
        isMessage = message;
    }

    public boolean isWeChat() {
        return isWeChat;
    }

    public void setWeChat(boolean weChat) {
        isWeChat = weChat;
    }

    public boolean isQQ() {
        return isQQ;
    }

    /**
     * Parameter QQ differs from field isQQ, so the assignment still reaches the field.
     */
    public void setQQ(boolean QQ) {
        isQQ = QQ;
    }

    public boolean isSkype() {
        return isSkype;
    }

    public void setSkype(boolean skype) {
        isSkype = skype;
    }

    public boolean isWhatsAPP() {
        return isWhatsAPP;
    }

    public void setWhatsAPP(boolean whatsAPP) {
        isWhatsAPP = whatsAPP;
    }

    public boolean isFaceBook() {
        return isFaceBook;
    }

    public void setFaceBook(boolean faceBook) {
        isFaceBook = faceBook;
    }

    public boolean isOthers() {
        return isOthers;
    }

    public void setOthers(boolean others) {
        isOthers = others;
    }
}
