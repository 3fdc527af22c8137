package game;

/**
 * Menu labels. The canvas sizes its menus from these lengths: three rows in the item shop and
 * four entries in the in-game system menu.
 */
public interface FontDate {
    // Item shop rows, in the order of hudX: shield, double score, coins.
    String[] SHOP_MENU_S = {"\u62a4\u76fe", "\u53cc\u500d\u79ef\u5206", "\u91d1\u5e01"};

    // In-game menu entries, in the order of commandIndex: resume, sound, help, main menu.
    String[] SYSTEM_MENU_S = {"\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
}
