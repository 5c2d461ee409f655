package com.selnoren.funm;

import java.util.function.BooleanSupplier;

// Waits for work that the app does on its own threads.
public class Waits {

    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
