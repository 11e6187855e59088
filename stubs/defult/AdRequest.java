// Stand-in for the ad library's request (an ad service is not rebuilt here): it carries nothing.
package defult;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
