/*
 * Receives the command the user chose to send.
 */
package com.galsalia.ddt.interfaces;

import com.galsalia.ddt.model.Command;

public interface IValidateCommandListener {

    void sendCommandUser(Command cmd);
}
