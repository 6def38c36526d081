/*
 * Empty event type with no fields; only its class distinguishes it.
 */
package com.weldato.animeopro.events;

public class PostSend {
        public PostSend() {
        }
    }
