package com.weldato.animeopro;

public class Enum {
    public enum POST_TYPE { POST_ETAB, POST_FAMILY }
}
