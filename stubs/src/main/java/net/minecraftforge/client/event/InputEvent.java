// Stand-in for Forge's InputEvent (+ Key, MouseButton.Pre): a raw key or mouse-button input (GLFW codes).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key, action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() { return key; }
        public int getAction() { return action; }
    }

    public static class MouseButton extends InputEvent {
        private final int button, action;

        public MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }

        /** Canceled → the click is not passed on. */
        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action) { super(button, action); }
        }
    }
}
