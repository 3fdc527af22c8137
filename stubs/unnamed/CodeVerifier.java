package unnamed;

import game.Main;

/**
 * Stand-in for the SMS billing library that the game calls to buy items and levels. The library
 * is not in the repository and no registry serves it, and billing is not rebuilt here: this
 * stand-in sends no message and always answers unpaid. Only a test may set paid, to take the
 * game's bought branch.
 */
public final class CodeVerifier {
    static boolean paid;

    private CodeVerifier() {
    }

    // Asks for a purchase; the answer is whether it was paid.
    public static boolean verify(Main midlet, GameCanvas2 canvas, String name, String width, String type,
                                 String code, String count, int price) {
        return paid;
    }

    // Reports a code; the stand-in sends nothing.
    public static void sendCode(String code, int flags) {
    }
}
