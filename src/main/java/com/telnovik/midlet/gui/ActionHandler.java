package com.telnovik.midlet.gui;

/**
 * Interface for reacting to user actions on built-in widgets.
 */
public interface ActionHandler
{
    /**
     * An action triggered by the user.
     * @param source Widget that triggered the action.
     * @param action What the user did: <code>ACTION_ACTIVATE</code>.
     */
    public void onAction(Object source, int action);

    /**
     * Action to indicate an action by the user, such as a click.
     */
    static final int ACTION_ACTIVATE = 1;
}
