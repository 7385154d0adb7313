package com.fenrolor.leklai.common.entity;

import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.HybridDamageSource;

import java.util.List;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/// Base class for projectile-based skill entities. Owns the shared core:
/// synced crit flag, damage component list, shooter, lifetime tick,
/// block+entity collision, and standard vanilla access callbacks.
///
/// Flight behavior is customizable via:
/// - [#getMaxLifetime()] — ticks before [#onLifetimeExpired()] fires
/// - [#getWaterInertia()] / [#getInertia()] — drag/deceleration multipliers
/// - [#onLifetimeExpired()] — override to change what happens on expiry
///
/// Implements [HybridDamageSource] to expose its damage components.
public abstract class AbstractSkillProjectile extends class_1676 implements HybridDamageSource {
	/**
	 * One synced slot, declared on this class and shared by every subclass.
	 */
	private static final class_2940<Boolean> DATA_CRIT =
			class_2945.method_12791(AbstractSkillProjectile.class, class_2943.field_13323);

	/**
	 * Ticks lived. Counted on both sides, but expiry is checked only on one.
	 */
	private int life;

	private float baseDamage = 0;
	/**
	 * Always replaced by an immutable copy, so a caller changing its own list later has no effect
	 * here.
	 */
	private List<DamageComponent> damageComponents = List.of();

	protected AbstractSkillProjectile(class_1299<? extends AbstractSkillProjectile> type, class_1937 level) {
		super(type, level);
	}

	protected AbstractSkillProjectile(class_1299<? extends AbstractSkillProjectile> type, class_1309 owner, class_1937 level) {
		this(type, level);
		this.method_7432(owner);
		this.method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
	}

	protected void method_5693(class_2945.class_9222 builder) {
		// Every synced key needs its default registered here, or reading DATA_CRIT fails.
		builder.method_56912(DATA_CRIT, false);
	}

	// ── Movement tick ───────────────────────────────────────────────────

	@Override
	public void method_5773() {
		super.method_5773();

		if (this.method_5721()) {
			this.method_5646();
		}

		life++;

		// life is incremented before this check: with a max lifetime of 100, expiry fires on the
		// 100th tick.
		if (!this.method_73183().method_8608() && life >= this.getMaxLifetime()) {
			this.onLifetimeExpired();
			// Returning skips movement and drag for the tick the projectile expires.
			return;
		}

		class_243 velocity = this.method_18798();

		// Water drag is applied before moving and the velocity is re-read, so a 1.0 speed moves
		// only 0.6 this tick.
		if (this.method_5799()) {
			this.method_18799(velocity.method_1021(getWaterInertia()));
			velocity = this.method_18798();
		}

		// Below a squared speed of 1e-7 (about 0.0003 blocks per tick), no move or collision check
		// is done.
		if (velocity.method_1027() > 1.0E-7) {
			tickMovement(velocity);
		}

		// Air drag is applied after moving, and never in the same tick as water drag.
		if (!this.method_5799()) {
			this.method_18799(this.method_18798().method_1021(getInertia()));
		}

		// method_5740 returns true in this class, so this runs only when a subclass overrides it.
		if (!this.method_5740()) {
			this.method_56990();
		}
	}

	// ── Movement and collision ───────────────────────────────────────────

	private void tickMovement(class_243 velocity) {
		class_243 position = this.method_73189();

		this.method_26962();

		class_3965 blockHit = this.method_73183().method_61717(new class_3959(
				position, position.method_1019(velocity),
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));

		// The entity search ends at the block hit point, so entities behind a wall are not hit.
		class_3966 entityHit = findHitEntity(position, blockHit.method_17784());

		if (entityHit != null) {
			class_243 hitLoc = entityHit.method_17784();
			this.method_33574(hitLoc);
			this.method_64166(position, hitLoc);

			if (this.method_5805()) {
				this.method_59860(entityHit);
				this.field_64356 = true;
			}
		} else {
			class_243 hitLoc = blockHit.method_17784();
			this.method_33574(hitLoc);
			this.method_64166(position, hitLoc);

			if (this.field_51994 != null && this.field_51994.method_60709()) {
				this.method_60698();
			}

			// When the ray reaches the segment end without a block hit, the projectile only moves.
			if (blockHit.method_17783() != class_239.class_240.field_1333 && this.method_5805()) {
				this.method_59860(blockHit);
				this.field_64356 = true;
			}
		}
	}

	/// Finds entities along the projectile's path between the two points,
	/// sweeping the bounding box along the velocity and inflating it by 1 block.
	/// Candidates are filtered through [#method_26958].
	protected @Nullable class_3966 findHitEntity(class_243 from, class_243 to) {
		return class_1675.method_18077(
				this.method_73183(), this, from, to,
				this.method_5829().method_18804(this.method_18798()).method_1014(1.0),
				this::method_26958);
	}

	/// Hit detection filter. A player-owned projectile skips players its owner
	/// may not damage; everything else goes to vanilla's default.
	@Override
	protected boolean method_26958(@NonNull class_1297 entity) {
		if (entity instanceof class_1657 target && method_24921() instanceof class_1657 owner
				&& !owner.method_7256(target)) {
			return false;
		}

		return super.method_26958(entity);
	}

	// ── Data accessors ──────────────────────────────────────────────────

	public boolean isCritical() {
		return this.field_6011.method_12789(DATA_CRIT);
	}

	public void setCritical(boolean crit) {
		this.field_6011.method_12778(DATA_CRIT, crit);
	}

	// ── Damage component access (HybridDamageSource) ────────────────────

	@Override
	public java.util.List<DamageComponent> getDamageComponents() {
		return this.damageComponents;
	}

	public void setDamageComponents(List<DamageComponent> components) {
		// List.copyOf throws NullPointerException on a null list or a null element.
		this.damageComponents = List.copyOf(components);
	}

	public float getBaseDamage() {
		return this.baseDamage;
	}

	public void configure(List<DamageComponent> components, float baseDamage) {
		// Same copy rule as setDamageComponents; both fields are set together.
		this.damageComponents = List.copyOf(components);
		this.baseDamage = baseDamage;
	}

	// ── Lifetime hooks ──────────────────────────────────────────────────

	/**
	 * Maximum number of ticks before [#onLifetimeExpired()] fires. Override per subclass.
	 */
	protected abstract int getMaxLifetime();

	/**
	 * Called when the projectile has exceeded its max lifetime.
	 * <p>
	 * Default discards the entity via [class_1297#method_31472()].
	 */
	protected void onLifetimeExpired() {
		this.method_31472();
	}

	public int getLife() {
		return this.life;
	}

	// ── Physics hooks ───────────────────────────────────────────────────

	protected float getWaterInertia() {
		return 0.6f; // Water deceleration (lower = more drag)
	}

	protected float getInertia() {
		return 0.99f; // Air deceleration (lower = more drag)
	}

	/**
	 * Downward acceleration per tick (blocks/tick²), applied only when
	 * gravity is enabled for this projectile.
	 */
	protected double method_7490() {
		return 0.05;
	}

	// ── Vanilla access overrides ────────────────────────────────────────

	public boolean method_5740() {
		return true;
	}

	public boolean method_5863() {
		return false;
	}

	public boolean method_5732() {
		return false;
	}

	protected class_1297.@NonNull class_5799 method_33570() {
		return class_1297.class_5799.field_28630;
	}

	protected boolean method_62823() {
		return true;
	}

	/**
	 * Render culling distance.
	 * <p>
	 * Bounding box size times 10, scaled by 64 and the view scale,
	 * with a NaN size falling back to 1.0.
	 */
	public boolean method_5640(double distanceSquared) {
		double size = this.method_5829().method_995() * 10.0;
		if (Double.isNaN(size)) {
			size = 1.0;
		}
		// Example: an average box size of 0.25 gives 0.25 × 10 × 64 = 160 at view scale 1, so it
		// renders within 160 blocks.
		size *= 64.0 * this.method_5824();
		return distanceSquared < size * size;
	}

	// ── NBT persistence ─────────────────────────────────────────────────

	@Override
	protected void method_5652(@NonNull class_11372 output) {
		super.method_5652(output);
		// Stored as a short: a life above 32767 wraps to a negative value on save.
		output.method_71471("life", (short)this.life);
		output.method_71472("crit", this.isCritical());
	}

	@Override
	protected void method_5749(@NonNull class_11368 input) {
		super.method_5749(input);
		// A missing key reads as 0, restarting the lifetime count.
		this.life = input.method_71432("life", (short)0);
		setCritical(input.method_71433("crit", false));
	}
}
