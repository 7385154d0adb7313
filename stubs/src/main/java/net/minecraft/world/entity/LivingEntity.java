// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity.LivingEntity): keeps health, attributes with modifiers, effects, equipment and hands; damage lowers health (no vanilla combat formulas); Plateau's damage-dealt and effect-removal hooks run where they do in the game.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Health, effects and equipment are kept in plain fields and maps, and damage, effects and ticking
 * follow simplified rules.
 */
public abstract class LivingEntity extends Entity implements ItemOwner {
    private final AttributeMap attributes = new AttributeMap(createLivingAttributes().build());
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    public int invulnerableTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    protected int autoSpinAttackTicks;
    protected float autoSpinAttackDmg;
    protected ItemStack autoSpinAttackItemStack;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private int livingEntityFlags;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private DamageSource lastDamageSource;
    private float lastHurt;
    private float absorptionAmount;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public LivingEntity asLivingEntity() { return this; }

    // ---- attributes ----

    /** The attributes every living entity has, with their base values. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        // This list holds fewer attributes than the game gives living entities.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.SCALE);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // ---- health ----

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        float current = getHealth();
        if (current > 0.0F) setHealth(current + amount);
    }

    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Absorption is only floored at zero here, while the game also caps it at the entity's maximum
     * absorption.
     */
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    /** Damage lowers health by the amount (no armour or vanilla formulas); returns whether it was taken. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // invulnerableTime is not checked here; in the game a hit during that cooldown deals only
        // what exceeds the last hit.
        if (isInvulnerable() || isRemoved() || isDeadOrDying() || amount <= 0.0F) return false;
        this.lastDamageSource = source;
        this.lastHurt = amount;
        this.hurtTime = this.hurtDuration = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        actuallyHurt(level, source, amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Plateau's own hook into the damage path fires its DAMAGE_DEALT event with the final damage, before health is lowered.
        com.fenrolor.plateau.common.api.PlateauPlayerEntityEvents.DAMAGE_DEALT.invoker().onDamageDealt(this, source, amount);
        float absorbed = Math.min(absorptionAmount, amount);
        absorptionAmount -= absorbed;
        setHealth(getHealth() - (amount - absorbed));
    }

    /** Marks the entity dead; on a server level Fabric's ServerLivingEntityEvents.AFTER_DEATH runs (as Fabric API's hook here does). */
    public void die(DamageSource source) {
        // This stub only sets the flag and fires the event, while the game also drops loot and
        // credits the killer.
        if (isRemoved() || dead) return;
        dead = true;
        this.lastDamageSource = source;
        if (level() instanceof ServerLevel) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
    }

    /**
     * Armour loses no durability in this stub, unlike the game.
     */
    public void hurtArmor(DamageSource source, float amount) { }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() { return lastHurtMob; }

    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = tickCount;
        }
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // No canBeAffected check is made here, unlike the game, so any effect is accepted.
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
            return true;
        }
        return existing.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) return false;
        onEffectsRemoved(java.util.List.of(removed));
        return true;
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect); }

    /**
     * Effects that ran out or were removed. On a server level, effects implementing Plateau's EffectRemoval are told (what
     * Plateau's own hook here does in the game).
     */
    private void onEffectsRemoved(Collection<MobEffectInstance> effects) {
        // The removed effects' attribute modifiers are not taken off here, unlike the game.
        if (level().isClientSide()) return;
        for (MobEffectInstance instance : effects) {
            if (instance.getEffect().value() instanceof com.fenrolor.plateau.common.EffectRemoval removal) removal.onRemoved(this);
        }
    }

    protected void tickEffects() {
        java.util.List<MobEffectInstance> ended = new java.util.ArrayList<>();
        activeEffects.values().removeIf(inst -> {
            if (inst.tick(this)) return false;
            ended.add(inst);
            return true;
        });
        if (!ended.isEmpty()) onEffectsRemoved(ended);
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getWeaponItem() { return getMainHandItem(); }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    // ---- using items ----

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    /** How much of the damage a held shield blocks: nothing in the stand-in. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float damage) { return 0.0F; }

    // ---- swinging ----

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // This stub restarts the swing on every call, while the game restarts it only when no
        // swing is running or the current one is past half its length.
        this.swinging = true;
        this.swingTime = 0;
        this.swingingArm = hand;
    }

    // ---- rotation ----

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // ---- flags and spin attack (vanilla trident riptide) ----

    protected void setLivingEntityFlag(int flag, boolean set) {
        if (set) livingEntityFlags |= flag; else livingEntityFlags &= ~flag;
    }

    /** Whether the riptide spin attack's flag (4) is set. */
    public boolean isAutoSpinAttack() { return (livingEntityFlags & 4) != 0; }

    protected void doAutoAttackOnTouch(LivingEntity target) { }

    protected void checkAutoSpinAttack(AABB old, AABB current) { }

    /** Pushes another entity away (collision); no physics in the stand-in. */
    public void push(Entity entity) { }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        aiStep();
        tickEffects();
        if (hurtTime > 0) hurtTime--;
        // Swings always last 6 ticks here, while the game lengthens or shortens them with Mining
        // Fatigue and Haste.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        // Removal happens on either side here, while the game removes dying entities only on the
        // server.
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() { }

    @Override
    public boolean isPickable() { return !isRemoved(); }
}
