// Stand-in for Minecraft's chat text: a plain string; the console shows it without colour.
package net.minecraft;

public class class_2561 {
    private final String text;

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public class_2561 method_27692(class_124 colour) {
        return this;
    }

    public String getString() {
        return text;
    }
}
