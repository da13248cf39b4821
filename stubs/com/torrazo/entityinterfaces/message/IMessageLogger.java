// Stand-in for the system model's messages: a receiver of messages.
package com.torrazo.entityinterfaces.message;

public interface IMessageLogger {
    void receiveMessage(IMessage message);
}
