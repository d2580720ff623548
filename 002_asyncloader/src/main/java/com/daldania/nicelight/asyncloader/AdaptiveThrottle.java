package com.daldania.nicelight.asyncloader;

import net.minecraft.server.MinecraftServer;

/**
 * Thành phần chống lag cốt lõi. Nhìn vào 2 chỉ số trạng thái chính là
 * tải xử lý của server (MSPT) và tỷ lệ dung lượng Heap còn trống; nếu phát hiện dấu
 * hiệu quá tải, hệ thống sẽ lập tức thu gọn quy mô dòng chảy Ticket nạp khối đất.
 * Khi server phục hồi, cổng nạp không lập tức bùng nổ ngược lại, mà sẽ nhả dần
 * (khôi phục +1 nấc sau mỗi 20 tick ổn định).
 */
public final class AdaptiveThrottle {
    private AdaptiveThrottle() {
    }

    /**
     * Volatile, so a thread other than the one calling setServer sees the latest reference without
     * locking.
     */
    private static volatile MinecraftServer serverInstance = null;

    /**
     * -1 means no cap has been computed yet; the first computeEffectiveCap call adopts the desired
     * value directly, without the recovery delay.
     */
    private static int currentCap = -1;
    private static int stableTicks = 0;

    private static int lastLoggedCap = -1;
    private static long lastLogTimeMs = 0;

    public static void setServer(MinecraftServer server) {
        serverInstance = server;
    }

    public static MinecraftServer getServer() {
        return serverInstance;
    }

    /** Trả về thời gian xử lý trung bình của server; trả về 20.0ms nếu chưa có server hoặc khi lỗi. */
    public static double getAverageTickTimeMs() {
        MinecraftServer s = serverInstance;
        if (s == null) {
            return 20.0;
        }

        try {
            // Any failure, like a missing server, yields 20.0, which sits below every MSPT
            // threshold used here and so applies no MSPT limit.
            return s.method_54832();
        } catch (Throwable t) {
            return 20.0;
        }
    }

    /** Tỷ lệ bộ nhớ Heap còn trống (nằm trong khoảng 0.0 - 1.0). */
    public static double getHeapFreeRatio() {
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory();
        if (max <= 0) {
            return 1.0;
        }

        // Free is measured against maxMemory, so heap not yet allocated counts as free. Example:
        // max 4096 MB, total 2048, free 512 gives used 1536 and a ratio of 2560/4096 = 0.625.
        long used = rt.totalMemory() - rt.freeMemory();
        long free = Math.max(0, max - used);
        return (double) free / max;
    }

    /** Trả về hạn mức (cap) số ticket nạp chunk được phép tại thời điểm hiện tại. */
    public static int computeEffectiveCap(int maxAliveChunks) {
        if (!Config.enableAdaptiveThrottle) {
            return Math.max(1, maxAliveChunks);
        }

        double mspt = getAverageTickTimeMs();
        double freeRatio = getHeapFreeRatio();
        int desired = maxAliveChunks;

        // Example with maxAliveChunks 9: MSPT 23 gives min(9, max(4, 6)) = 6; a warn-level heap
        // ratio then gives min(6, max(2, 3)) = 3.
        if (mspt >= Config.adaptiveThrottleMsptCritical) {
            desired = Math.min(desired, 2);
        } else if (mspt >= Config.adaptiveThrottleMsptWarn) {
            desired = Math.min(desired, 6);
        } else if (mspt > 22.0) {
            desired = Math.min(desired, Math.max(4, maxAliveChunks * 2 / 3));
        }

        if (freeRatio < Config.adaptiveThrottleHeapCriticalRatio) {
            desired = Math.min(desired, 1);
        } else if (freeRatio < Config.adaptiveThrottleHeapWarnRatio) {
            desired = Math.min(desired, Math.max(2, maxAliveChunks / 3));
        }

        // Keeps the cap at least 1 even when maxAliveChunks is 0 or negative.
        desired = Math.max(1, desired);

        // Drops apply at once; rises move one step per RECOVERY_COOLDOWN_TICKS calls. Going from 2
        // to 8 takes 6 steps of 20 calls, so 120 calls.
        if (currentCap < 0) {
            currentCap = desired;
        } else if (desired < currentCap) {
            // Giảm lập tức để bảo vệ hiệu năng server.
            currentCap = desired;
            stableTicks = 0;
            logThrottleEvent(currentCap, maxAliveChunks, mspt, freeRatio, "THROTTLED_DOWN");
        } else if (desired > currentCap) {
            // Phục hồi mềm mại: chờ N tick ổn định mới cộng thêm 1 đơn vị.
            stableTicks++;
            if (stableTicks >= RECOVERY_COOLDOWN_TICKS) {
                currentCap = Math.min(desired, currentCap + 1);
                stableTicks = 0;
                logThrottleEvent(currentCap, maxAliveChunks, mspt, freeRatio, "RECOVERED_STEP");
            }
        } else {
            // Capped at the cooldown, so after a steady stretch the first rise in demand steps up
            // on the very next call.
            if (stableTicks < RECOVERY_COOLDOWN_TICKS) {
                stableTicks++;
            }
        }

        return currentCap;
    }

    public static int getCurrentCap() {
        return currentCap;
    }

    /** Đặt lại bộ đếm. */
    public static void reset() {
        currentCap = -1;
        stableTicks = 0;
        lastLoggedCap = -1;
        lastLogTimeMs = 0;
    }

    private static final int RECOVERY_COOLDOWN_TICKS = 20;

    private static void logThrottleEvent(int cap, int maxCap, double mspt, double freeRatio, String eventType) {
        if (!Config.debugLog) {
            return;
        }

        long now = System.currentTimeMillis();
        // A repeat of the same cap is logged at most once per 10 s; a different cap is logged at
        // once.
        if (cap == lastLoggedCap && (now - lastLogTimeMs) <= 10000L) {
            return;
        }

        lastLoggedCap = cap;
        lastLogTimeMs = now;

        RuntimeLog.info(String.format(
            "[Nicelight-Throttle] %s -> ticketCap=%d/%d (MSPT=%.1f, HeapFree=%.1f%%)",
            eventType, cap, maxCap, mspt, freeRatio * 100.0
        ));
    }
}
