/*
 * Builds formatted toast text on the server and delivers it to one client as a title, a message
 * and a style id. Server helpers format numbers with NumberUtil.formatNumber, add section-sign
 * colour codes, and route through send or sendCustom, which wrap the strings in this payload and
 * send it to the given player. CODEC writes the three strings, and Receiver on the client rebuilds
 * text components, looks the style up by id, and queues a ToastNotification on the ToastManager
 * singleton.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.toast.ToastManager;
import com.fenrolor.leklai.client.toast.ToastNotification;
import com.fenrolor.leklai.client.toast.ToastStyle;
import com.fenrolor.plateau.common.NumberUtil;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * All three fields are plain strings on the wire, and the title is never null there: a missing
 * title travels as an empty string.
 */
public record SendToastPayloadS2C(String title, String message, String styleId)
        implements CustomPacketPayload {

    /**
     * Networking uses this id to pick the codec and handler for incoming packets, so both sides
     * must share it.
     */
    public static final Type<SendToastPayloadS2C> ID = new Type<>(Leklai.id("show_toast"));

    /**
     * Strings are written in the order title, message, styleId, and read back into the constructor
     * in that same order. Reordering one list without the other would swap fields.
     */
    public static final StreamCodec<FriendlyByteBuf, SendToastPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SendToastPayloadS2C::title,
                    ByteBufCodecs.STRING_UTF8, SendToastPayloadS2C::message,
                    ByteBufCodecs.STRING_UTF8, SendToastPayloadS2C::styleId,
                    SendToastPayloadS2C::new
            );

    // ===== Convenience methods (server-side) =====
    public static void sendExperience(ServerPlayer player, long amount, String source) {
        // A null source drops the separator and source text. For example, amount 1500 with source
        // "Zombie" gives the formatted amount plus " EXP • Zombie", each part preceded by its
        // colour code.
        String message = source != null
                ? String.format("§a+%s EXP §8• §7%s", NumberUtil.formatNumber(amount), source)
                : String.format("§a+%s EXP", NumberUtil.formatNumber(amount));
        // The experience toast has no title, only the message.
        send(player, message, ToastStyle.EXPERIENCE);
    }

    /**
     * Combined experience toast - shows main EXP and Class EXP in one notification
     */
    public static void sendCombinedExperience(ServerPlayer player, long mainExp, long classExp, String source) {
        // With mainExp > 0, both parts always appear, and class EXP shows a grey "+0" when
        // classExp is not positive. With mainExp 0 and classExp 5, only "+5 Class EXP" appears.
        // With both ≤ 0 the builder stays empty, so the toast holds just the source suffix, or
        // nothing if source is null.
        StringBuilder message = new StringBuilder();

        // Build the combined message
        if (mainExp > 0) {
            message.append("§a+").append(NumberUtil.formatNumber(mainExp)).append(" EXP");
            message.append(" §8| ");
            if (classExp > 0) {
                message.append("§b+").append(NumberUtil.formatNumber(classExp)).append(" Class EXP");
            } else {
                message.append("§8+0 Class EXP");
            }
        } else if (classExp > 0) {
            message.append("§b+").append(NumberUtil.formatNumber(classExp)).append(" Class EXP");
        }

        // Add source if provided
        if (source != null) {
            message.append(" §8• §7").append(source);
        }

        send(player, message.toString(), ToastStyle.EXPERIENCE);
    }

    public static void sendLevelUp(ServerPlayer player, int levelGained) {
        // levelGained 1 gives "+1 level" and 3 gives "+3 levels". Zero or negative values also
        // take the singular wording.
        String message = levelGained > 1
                ? String.format("§7+§e%d§7 levels", levelGained)
                : String.format("§7+§e%d§7 level", levelGained);
        sendCustom(player, "§6Level Up!", message, ToastStyle.LEVEL_UP);
    }

    public static void sendClassLevelUp(ServerPlayer player, int levelGained, String className) {
        String message = levelGained > 1
                ? String.format("§7+§b%d§7 class levels §8• §7%s", levelGained, className)
                : String.format("§7+§b%d§7 class level §8• §7%s", levelGained, className);
        sendCustom(player, "§6Level Up!", message, ToastStyle.LEVEL_UP);
    }

    /**
     * Combined level up toast - shows both regular and class level-ups
     */
    public static void sendCombinedLevelUp(ServerPlayer player, int mainLevels, int classLevels) {
        // The leading grey code colours the first part. For example, mainLevels 2 and classLevels
        // 1 give "+2 Levels | +1 Class Level". With both zero the message is only the colour code,
        // so the title shows over blank text.
        StringBuilder message = new StringBuilder("§7");

        if (mainLevels > 0) {
            message.append("+").append(mainLevels).append(" Level");
            if (mainLevels > 1) message.append("s");
        }

        if (classLevels > 0) {
            // The separator is added only when a main-level part was written before it.
            if (mainLevels > 0) message.append(" §8| §7");
            message.append("+").append(classLevels).append(" Class Level");
            if (classLevels > 1) message.append("s");
        }

        sendCustom(player, "§6Level Up!", message.toString(), ToastStyle.LEVEL_UP);
    }

    public static void sendDeathPenalty(ServerPlayer player, long expLost, String killerName) {
        // Use standard number formatting (consistent with other toasts)
        String formattedPenalty = NumberUtil.formatNumber(expLost);

        // A null killerName drops the separator and name and leaves only the loss amount.
        String message = killerName != null
                ? String.format("§7Lost §c%s EXP §8• §7%s", formattedPenalty, killerName)
                : String.format("§7Lost §c%s EXP", formattedPenalty);
        sendCustom(player, "§cDeath Penalty", message, ToastStyle.DEATH_PENALTY);
    }

    /**
     * Send lifeskill experience gained toast
     */
    public static void sendLifeskillExperience(ServerPlayer player, String skillName, long amount) {
        String message = String.format("§7%s §8+§a%s EXP", skillName, NumberUtil.formatNumber(amount));
        send(player, message, ToastStyle.LIFESKILL_EXP);
    }

    /**
     * Send lifeskill level up toast
     */
    public static void sendLifeskillLevelUp(ServerPlayer player, String skillName, int newLevel) {
        // Here skillName becomes the toast title, unlike sendLifeskillExperience, which puts it
        // inside the message.
        String message = String.format("§7Reached level §b%d", newLevel);
        sendCustom(player, skillName, message, ToastStyle.LIFESKILL_LEVEL_UP);
    }

    public static void sendInfo(ServerPlayer player, String message) {
        // The grey prefix colours caller text that has no code of its own. Only the style tells an
        // info toast from an error toast.
        send(player, "§7" + message, ToastStyle.INFO);
    }

    public static void sendError(ServerPlayer player, String message) {
        send(player, "§7" + message, ToastStyle.ERROR);
    }

    // Internal sender with no title
    private static void send(ServerPlayer player, String message, ToastStyle style) {
        // Passing a null title makes the client show the toast without a title.
        sendCustom(player, null, message, style);
    }

    // Full custom sender
    public static void sendCustom(ServerPlayer player, @Nullable String title, String message, ToastStyle style) {
        // A null title becomes "" because the string codec needs a real string. Only style.id is
        // sent, so the client must resolve the same id through ToastStyle.byId.
        ServerPlayNetworking.send(player, new SendToastPayloadS2C(title == null ? "" : title, message, style.id));
    }

    // ===== Client-side receiver =====
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendToastPayloadS2C> {
        @Override
        public void receive(SendToastPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // If title is empty → null, otherwise pass literal title
            Component title = payload.title.isEmpty() ? null : Component.literal(payload.title);
            // Component.literal keeps the text as given, so the colour codes the server helpers
            // embedded stay in the string that is rendered.
            ToastManager.getInstance().addToast(new ToastNotification(
                    title,
                    Component.literal(payload.message),
                    ToastStyle.byId(payload.styleId)
            ));
        }
    }

    /**
     * Returning ID tells the networking layer which codec and handler belong to this payload.
     */
    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
