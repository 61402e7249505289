// Stand-in for the uni-MP SDK's JS callback (DCUniMPJSCallback): answers to an applet event, kept for the applet (the host or a test) to read.
package io.dcloud.feature.unimp;

import java.util.ArrayList;
import java.util.List;

public class DCUniMPJSCallback {
    private final List<Object> answers = new ArrayList<>();

    public synchronized void invokeAndKeepAlive(Object data) {
        answers.add(data);
    }

    /** Host side: what the applet has been answered so far. */
    public synchronized List<Object> getAnswers() {
        return new ArrayList<>(answers);
    }
}
