package com.cytavex.tv.data.backend

import java.math.BigInteger
import java.security.MessageDigest

/**
 * Minimal Ed25519 signature verification implemented directly over arbitrary-precision
 * [BigInteger] arithmetic, with no external crypto library. It provides [verify] and nothing else
 * (no signing, no key generation).
 *
 * Points are kept in extended twisted-Edwards coordinates `(X, Y, Z, T)` where `x = X/Z`,
 * `y = Y/Z`, and `T = X*Y/Z`; the base point is [BASE], the field prime is [P], and the group
 * order is [L]. A signature is valid when `[S]B == R + [k]A`, where `k = SHA-512(R || A || M) mod L`.
 */
object Ed25519 {

    /** The constant 2. */
    private val TWO: BigInteger = BigInteger.valueOf(2L)

    /** The Curve25519 field prime `2^255 - 19`. */
    private val P: BigInteger = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19L))

    /** The Ed25519 group order `2^252 + 27742317777372353535851937790883648493`. */
    private val L: BigInteger = BigInteger.ONE.shiftLeft(252)
        .add(BigInteger("27742317777372353535851937790883648493"))

    /** The Edwards curve constant `d = -121665 / 121666 (mod P)`. */
    private val D: BigInteger = run {
        val minus121665 = BigInteger.valueOf(-121665)
        val plus121666 = BigInteger.valueOf(121666)
        minus121665.multiply(inverse(plus121666)).mod(P)
    }

    /** A square root of `-1 (mod P)`, computed as `2^((P-1)/4) (mod P)`. */
    private val ROOT_OF_MINUS_ONE: BigInteger =
        TWO.modPow(P.subtract(BigInteger.ONE).shiftRight(2), P)

    /** The Ed25519 base point in extended coordinates, with `x` even. */
    private val BASE: Array<BigInteger> = run {
        val y = BigInteger.valueOf(4).multiply(inverse(BigInteger.valueOf(5))).mod(P)
        val x = xFor(y, odd = false)!!
        arrayOf(x, y, BigInteger.ONE, x.multiply(y).mod(P))
    }

    /**
     * Returns `true` iff [signature] is a valid Ed25519 signature of [message] under the 32-byte
     * [publicKey]. Malformed inputs (wrong lengths, undecodable points, `S >= L`) return `false`
     * rather than throwing.
     */
    fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean {
        if (publicKey.size != 32 || signature.size != 64) return false
        val a = decode(publicKey) ?: return false
        val r = decode(signature.copyOfRange(0, 32)) ?: return false
        val s = littleEndian(signature.copyOfRange(32, 64))
        // Rejecting S ≥ L leaves one accepted encoding of S per signature.
        if (s >= L) return false
        val k = littleEndian(
            MessageDigest.getInstance("SHA-512").apply {
                // The hash covers the raw R bytes, then A, then M, in that order.
                update(signature, 0, 32)
                update(publicKey)
                update(message)
            }.digest(),
        ).mod(L)
        // Check [S]B == R + [k]A.
        val sb = times(s, BASE)
        val kA = times(k, a)
        // Only affine x and y are compared, so T need not match.
        return same(sb, plus(r, kA))
    }

    /** Decodes a 32-byte little-endian compressed point into `(X, Y, 1, X*Y)`, or null if invalid. */
    private fun decode(bytes: ByteArray): Array<BigInteger>? {
        val packed = littleEndian(bytes)
        // Bit 255 holds the sign of x; the remaining 255 bits are y.
        val y = packed.clearBit(255)
        val x = xFor(y, odd = packed.testBit(255)) ?: return null
        return arrayOf(x, y, BigInteger.ONE, x.multiply(y).mod(P))
    }

    /** Solves the curve equation for x at y; null when y is out of range or x² is a non-residue. */
    private fun xFor(y: BigInteger, odd: Boolean): BigInteger? {
        // Encodings with y ≥ P are rejected rather than reduced.
        if (y >= P) return null
        val numerator = y.multiply(y).subtract(BigInteger.ONE)
        val denominator = D.multiply(y).multiply(y).add(BigInteger.ONE)
        val xx = numerator.multiply(inverse(denominator)).mod(P)
        // Zero has no odd negation, so a set sign bit with x = 0 is rejected.
        if (xx.signum() == 0) return if (odd) null else BigInteger.ZERO
        // Candidate root xx^((P+3)/8); if its square is -xx, multiply by sqrt(-1).
        var x = xx.modPow(P.add(BigInteger.valueOf(3)).shiftRight(3), P)
        // For this prime (P ≡ 5 mod 8) the candidate squares to xx or to -xx, and multiplying by
        // sqrt(-1) turns the second case into a root.
        if (x.multiply(x).subtract(xx).mod(P).signum() != 0) x = x.multiply(ROOT_OF_MINUS_ONE).mod(P)
        if (x.multiply(x).subtract(xx).mod(P).signum() != 0) return null
        // Picks between x and P - x so that the low bit matches the encoded sign bit.
        if (x.testBit(0) != odd) x = P.subtract(x)
        return x
    }

    /**
     * Fermat inversion, value^(P-2); a zero input yields zero.
     */
    private fun inverse(value: BigInteger): BigInteger = value.modPow(P.subtract(TWO), P)

    /** Interprets [bytes] as an unsigned little-endian integer. */
    private fun littleEndian(bytes: ByteArray): BigInteger {
        // BigInteger expects big-endian bytes, so they are reversed; signum 1 keeps a high top bit
        // from reading as negative.
        val big = if (bytes.isNotEmpty()) ByteArray(bytes.size) { i -> bytes[bytes.size - 1 - i] } else bytes
        return BigInteger(1, big)
    }

    /** Point addition in extended coordinates (twisted-Edwards complete addition law). */
    private fun plus(a: Array<BigInteger>, b: Array<BigInteger>): Array<BigInteger> {
        val aa = a[1].subtract(a[0]).multiply(b[1].subtract(b[0])).mod(P)
        val bb = a[1].add(a[0]).multiply(b[1].add(b[0])).mod(P)
        val cc = TWO.multiply(a[3]).multiply(b[3]).multiply(D).mod(P)
        val dd = TWO.multiply(a[2]).multiply(b[2]).mod(P)
        val e = bb.subtract(aa)
        val f = dd.subtract(cc)
        val g = dd.add(cc)
        val h = bb.add(aa)
        return arrayOf(
            e.multiply(f).mod(P),
            g.multiply(h).mod(P),
            f.multiply(g).mod(P),
            e.multiply(h).mod(P),
        )
    }

    /** Double-and-add scalar multiplication `n * point`. */
    private fun times(n: BigInteger, point: Array<BigInteger>): Array<BigInteger> {
        var acc = arrayOf(BigInteger.ZERO, BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO) // neutral
        var addend = point
        var exp = n
        while (exp.signum() > 0) {
            // Bits are read low to high, with addend equal to 2^i times point at step i.
            if (exp.testBit(0)) acc = plus(acc, addend)
            addend = plus(addend, addend)
            exp = exp.shiftRight(1)
        }
        return acc
    }

    /** Projective equality: `X1/Z1 == X2/Z2` and `Y1/Z1 == Y2/Z2`. */
    private fun same(a: Array<BigInteger>, b: Array<BigInteger>): Boolean =
        a[0].multiply(b[2]).subtract(b[0].multiply(a[2])).mod(P).signum() == 0 &&
            a[1].multiply(b[2]).subtract(b[1].multiply(a[2])).mod(P).signum() == 0
}
