package com.fenrolor.leklai;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * For tests of a mixin whose handler works on {@code (Target) (Object) this}: nothing weaves mixins here, so this makes
 * the mixin class again with the target's class as its superclass (its constructor left out) and gives the new object
 * the state of a target object made as usual. The handler then runs its own code on a real target. An abstract mixin
 * is made concrete, its abstract (@Shadow) methods left out so that the target's own are called.
 */
public final class WovenMixin {
    /**
     * The JVM's ACC_ABSTRACT bit, which has the same value in class access flags and method access
     * flags.
     */
    private static final int ACC_ABSTRACT = 0x0400;

    private WovenMixin() {
    }

    /** An object of {@code prototype}'s class (a subclass of it) carrying its state, with {@code mixin}'s methods woven in. */
    public static <T> T weave(Class<?> mixin, T prototype) {
        return weave(mixin, prototype, Map.of());
    }

    /**
     * As above, for a mixin that calls static accessors: its calls to each key's methods go to the value, an interface with
     * the bodies the mixin processor gives the accessor's methods (reaching the target's members).
     */
    @SuppressWarnings("unchecked")
    public static <T> T weave(Class<?> mixin, T prototype, Map<Class<?>, Class<?>> appliedAccessors) {
        try {
            Map<String, String> renames = new HashMap<>();
            // Class files name classes in internal form, with '/' where Java source has '.'.
            appliedAccessors.forEach((accessor, applied) -> renames.put(accessor.getName().replace('.', '/'), applied.getName().replace('.', '/')));
            Class<?> target = prototype.getClass();
            while (target.isAnonymousClass()) target = target.getSuperclass(); // e.g. a mob type's plain mob: weave onto Mob
            byte[] bytes;
            try (InputStream in = mixin.getResourceAsStream("/" + mixin.getName().replace('.', '/') + ".class")) {
                bytes = reparent(in.readAllBytes(), target.getName().replace('.', '/'), renames);
            }
            // Loading goes to the parent first for everything except the mixin and its nested
            // classes. That way the target and the accessor interfaces resolve to the same classes
            // the test already uses.
            ClassLoader loader = new ClassLoader(mixin.getClassLoader()) {
                private Class<?> woven;

                @Override
                protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (name.startsWith(mixin.getName() + "$")) return nested(name); // its anonymous classes: same package and nest
                    if (!name.equals(mixin.getName())) return super.loadClass(name, resolve);
                    // The class is defined once and cached, because defining the same name twice
                    // in one loader throws LinkageError.
                    if (woven == null) woven = defineClass(name, bytes, 0, bytes.length);
                    return woven;
                }

                private Class<?> nested(String name) throws ClassNotFoundException {
                    // A second request for a nested class must return the copy already defined
                    // here.
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try (InputStream in = mixin.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
                        if (in == null) throw new ClassNotFoundException(name);
                        byte[] nestedBytes = in.readAllBytes();
                        return defineClass(name, nestedBytes, 0, nestedBytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            };
            Class<?> wovenClass = loader.loadClass(mixin.getName());
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            // allocateInstance runs no constructor, so the mixin's own fields stay 0, false or
            // null. Their initializers were in the constructors that reparent drops.
            Object instance = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wovenClass);
            // Every instance field from the target up to Object is copied. Fields that an
            // anonymous prototype class declares itself are not copied, because the woven class
            // extends the named superclass.
            for (Class<?> c = target; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(instance, f.get(prototype));
                }
            }
            return (T) instance;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot weave " + mixin.getName(), e);
        }
    }

    /** Calls the mixin's handler {@code method} (any access) on the woven object. */
    public static Object call(Object woven, String method, Object... args) {
        // Only methods the mixin declares are searched. The first one with a matching name and
        // argument count wins, and getDeclaredMethods has no set order, so overloads of the same
        // arity are not told apart.
        for (Method m : woven.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
            try {
                m.setAccessible(true);
                return m.invoke(woven, args);
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown by the handler reaches the caller unchanged; checked
                // exceptions and errors arrive wrapped.
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no handler " + method + " in " + woven.getClass().getName());
    }

    /** The class file with {@code superName} as superclass, no constructors and the class names in {@code renames} replaced. */
    private static byte[] reparent(byte[] classFile, String superName, Map<String, String> renames) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(classFile));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // constant_pool_count is one more than the number of entries, and index 0 is unused, so
        // entries run from 1 to count - 1.
        int count = in.readUnsignedShort();
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        DataOutputStream poolOut = new DataOutputStream(pool);
        Map<Integer, String> utf8 = new HashMap<>();
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            poolOut.writeByte(tag);
            switch (tag) {
                case 1 -> {
                    String s = in.readUTF();
                    // Only an entry equal to the whole internal name is renamed; a descriptor that
                    // merely contains the name keeps it.
                    s = renames.getOrDefault(s, s);
                    // Keyed by the original slot, which stays valid because new entries are only
                    // appended after the last one.
                    utf8.put(i, s);
                    poolOut.writeUTF(s);
                }
                case 3, 4 -> poolOut.writeInt(in.readInt());
                case 5, 6 -> {
                    poolOut.writeLong(in.readLong());
                    // long and double each take two slots, and the second slot has no entry.
                    i++;
                }
                case 7, 8, 16, 19, 20 -> poolOut.writeShort(in.readUnsignedShort());
                // Each of these holds two u2 indexes, copied together as one int.
                case 9, 10, 11, 12, 17, 18 -> poolOut.writeInt(in.readInt());
                case 15 -> {
                    poolOut.writeByte(in.readUnsignedByte());
                    poolOut.writeShort(in.readUnsignedShort());
                }
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        // Appended at the end so that no existing index in code or attributes has to change. With
        // count 40, the superclass name goes to slot 40, the Class entry naming it to 41, and 42
        // is written as the new count.
        poolOut.writeByte(1);
        poolOut.writeUTF(superName);
        poolOut.writeByte(7);
        poolOut.writeShort(count);
        out.writeShort(count + 2);
        out.write(pool.toByteArray());
        out.writeShort(in.readUnsignedShort() & ~ACC_ABSTRACT); // an abstract mixin's object can still be made
        out.writeShort(in.readUnsignedShort());
        // The old superclass index is dropped; the Class entry at count + 1 replaces it.
        in.readUnsignedShort();
        out.writeShort(count + 1);
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        for (int i = 0; i < interfaces; i++) out.writeShort(in.readUnsignedShort());
        // Fields are copied as they are; only methods are filtered.
        copyMembers(in, out, utf8, false);
        copyMembers(in, out, utf8, true);
        // Class attributes are copied unchanged, since every pool index they hold is still valid.
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }

    /**
     * Fields and methods share one layout: access, name index, descriptor index, then attributes,
     * each a u2 name, a u4 length and that many bytes. Each member is read whole before the
     * keep-or-drop decision, because a dropped member must still be consumed. The count is written
     * afterwards.
     */
    private static void copyMembers(DataInputStream in, DataOutputStream out, Map<Integer, String> utf8, boolean methods) throws IOException {
        int count = in.readUnsignedShort();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        DataOutputStream keptOut = new DataOutputStream(kept);
        int keptCount = 0;
        for (int i = 0; i < count; i++) {
            ByteArrayOutputStream member = new ByteArrayOutputStream();
            DataOutputStream memberOut = new DataOutputStream(member);
            int access = in.readUnsignedShort();
            memberOut.writeShort(access);
            int name = in.readUnsignedShort();
            memberOut.writeShort(name);
            memberOut.writeShort(in.readUnsignedShort());
            int attributes = in.readUnsignedShort();
            memberOut.writeShort(attributes);
            for (int a = 0; a < attributes; a++) {
                memberOut.writeShort(in.readUnsignedShort());
                int length = in.readInt();
                memberOut.writeInt(length);
                memberOut.write(in.readNBytes(length));
            }
            // Constructors are dropped because they call the old superclass's constructor, which
            // the verifier rejects under the new superclass. The object is allocated without a
            // constructor anyway.
            if (methods && "<init>".equals(utf8.get(name))) continue;
            if (methods && (access & ACC_ABSTRACT) != 0) continue; // @Shadow abstract: the target's own method is inherited
            keptOut.write(member.toByteArray());
            keptCount++;
        }
        out.writeShort(keptCount);
        out.write(kept.toByteArray());
    }
}
