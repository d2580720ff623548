// Stand-in for Forge's Event (event bus base type): cancel and result state.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private static final ClassValue<boolean[]> FLAGS = new ClassValue<>() {
        @Override protected boolean[] computeValue(Class<?> c) {
            boolean cancel = false, result = false;
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                cancel |= k.isAnnotationPresent(Cancelable.class);
                result |= k.isAnnotationPresent(HasResult.class);
            }
            return new boolean[]{cancel, result};
        }
    };

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    public boolean isCancelable() { return FLAGS.get(getClass())[0]; }
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean cancel) {
        if (cancel && !isCancelable()) throw new UnsupportedOperationException("Attempted to cancel an uncancelable event " + getClass().getName());
        canceled = cancel;
    }
    public boolean hasResult() { return FLAGS.get(getClass())[1]; }
    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
}
