// Stand-in for an outside (obfuscated, unidentified) class that auth.AuthFactory builds as
// new a_2("Auth", params): a label and a list of strings. Nothing in the project calls
// AuthFactory, so only what it needs is here: the constructor, keeping both.
package t6;

public class a_2 {
    private final String label;
    private final String[] params;

    public a_2(String label, String... params) {
        this.label = label;
        this.params = params == null ? new String[0] : params.clone();
    }

    public String getLabel() {
        return label;
    }

    public String[] getParams() {
        return params.clone();
    }
}
