/*
 * Builds a fixed table of Android attribute resource ids, in the form Android uses for styleable
 * resources. Each array field holds a list of ids. Each plain int field holds a small position,
 * from 0 to 66, of the kind used to read one entry of the TypedArray that a styled-attribute
 * lookup builds from an id array. There are no methods and no instances. The only step is the
 * static initializer, which fills every field once when the class is first initialized; after
 * that, callers only read fields. Nothing here ties a position to a particular array, so a
 * position has meaning only for the array its caller passes with it.
 */
package com.google.android.material;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated. Every member is static, and callers use the fields directly as R$styleable.X.
 */
public final class R$styleable {
   /**
    * The int fields are static final but are assigned in the static block rather than in their
    * declarations. That means they are not compile-time constants. Other classes do not inline
    * them; they read them from this class at run time, so a value changed here is seen without
    * recompiling the readers. Many of these fields share a value, so a value never identifies a
    * field.
    */
   public static final int A;
   public static final int A0;
   public static final int A3;
   public static final int A5;
   public static final int A6;
   public static final int A7;
   public static final int B;
   public static final int B0;
   public static final int B3;
   public static final int B6;
   public static final int B7;
   public static final int C;
   public static final int C0;
   public static final int C3;
   public static final int C5;
   public static final int C6;
   public static final int C7;
   public static final int D;
   public static final int D0;
   public static final int D3;
   public static final int D5;
   public static final int D6;
   public static final int D7;
   public static final int E;
   public static final int E0;
   public static final int E3;
   public static final int E5;
   public static final int E6;
   public static final int E7;
   public static final int F;
   public static final int F0;
   public static final int F3;
   public static final int F5;
   public static final int F6;
   public static final int F7;
   public static final int G;
   public static final int G0;
   public static final int G3;
   public static final int G4;
   public static final int G5;
   public static final int G6;
   public static final int G7;
   public static final int H;
   public static final int H0;
   public static final int H4;
   public static final int H5;
   public static final int H7;
   public static final int I;
   public static final int I0;
   public static final int I2;
   public static final int I3;
   public static final int I4;
   public static final int I5;
   public static final int I6;
   public static final int I7;
   public static final int J0;
   public static final int J2;
   public static final int J3;
   public static final int J4;
   public static final int J5;
   public static final int J6;
   public static final int J7;
   public static final int K;
   public static final int K0;
   public static final int K2;
   public static final int K3;
   public static final int K4;
   public static final int K5;
   public static final int K6;
   public static final int K7;
   public static final int L;
   public static final int L0;
   public static final int L2;
   public static final int L3;
   public static final int L6;
   public static final int L7;
   public static final int M;
   public static final int M0;
   public static final int M2;
   public static final int M3;
   public static final int M4;
   public static final int M6;
   public static final int M7;
   public static final int N;
   public static final int N0;
   public static final int N2;
   public static final int N3;
   public static final int N4;
   public static final int N6;
   public static final int N7;
   public static final int O;
   public static final int O0;
   public static final int O1;
   public static final int O3;
   public static final int O4;
   public static final int O5;
   public static final int O6;
   public static final int O7;
   public static final int P;
   public static final int P0;
   public static final int P1;
   public static final int P2;
   public static final int P3;
   public static final int P4;
   public static final int P5;
   public static final int P6;
   public static final int P7;
   public static final int Q;
   public static final int Q0;
   public static final int Q2;
   public static final int Q3;
   public static final int Q4;
   public static final int Q5;
   public static final int Q6;
   public static final int Q7;
   public static final int R;
   public static final int R0;
   public static final int R1;
   public static final int R2;
   public static final int R3;
   public static final int R4;
   public static final int R5;
   public static final int R6;
   public static final int R7;
   public static final int S0;
   public static final int S1;
   public static final int S2;
   public static final int S4;
   public static final int S5;
   public static final int S6;
   public static final int S7;
   public static final int T0;
   public static final int T1;
   public static final int T2;
   public static final int T3;
   public static final int T4;
   public static final int T5;
   public static final int T6;
   public static final int T7;
   public static final int U;
   public static final int U0;
   public static final int U1;
   public static final int U2;
   public static final int U3;
   public static final int U4;
   public static final int U5;
   public static final int U6;
   public static final int U7;
   public static final int V;
   public static final int V0;
   public static final int V1;
   public static final int V2;
   public static final int V3;
   public static final int V4;
   public static final int V5;
   public static final int V7;
   public static final int W0;
   public static final int W1;
   public static final int W2;
   public static final int W3;
   public static final int W4;
   public static final int W5;
   public static final int W6;
   public static final int W7;
   public static final int X;
   public static final int X0;
   public static final int X1;
   public static final int X2;
   public static final int X3;
   public static final int X4;
   public static final int X5;
   public static final int X7;
   public static final int Y;
   public static final int Y0;
   public static final int Y1;
   public static final int Y2;
   public static final int Y3;
   public static final int Y4;
   public static final int Y6;
   public static final int Y7;
   public static final int Z;
   public static final int Z0;
   public static final int Z1;
   public static final int Z2;
   public static final int Z3;
   public static final int Z4;
   public static final int Z6;
   public static final int Z7;
   /**
    * The array fields a to w are declared in among the int fields of the same letter. Each is
    * final, so the reference cannot be reassigned after the static block. The elements can still
    * be written, and any code that writes one changes it for every reader in the process.
    */
   public static final int[] a;
   public static final int a0;
   public static final int a1;
   public static final int a2;
   public static final int a3;
   public static final int a4;
   public static final int a7;
   public static final int a8;
   public static final int[] b;
   public static final int b0;
   public static final int b1;
   public static final int b2;
   public static final int b3;
   public static final int b4;
   public static final int b7;
   public static final int b8;
   public static final int[] c;
   public static final int c0;
   public static final int c1;
   public static final int c2;
   public static final int c3;
   public static final int c4;
   public static final int c7;
   public static final int c8;
   public static final int[] d;
   public static final int d0;
   public static final int d1;
   public static final int d2;
   public static final int d3;
   public static final int d7;
   public static final int d8;
   public static final int[] e;
   public static final int e0;
   public static final int e1;
   public static final int e2;
   public static final int e3;
   public static final int e7;
   public static final int e8;
   public static final int[] f;
   public static final int f0;
   public static final int f1;
   public static final int f2;
   public static final int f3;
   public static final int f7;
   public static final int f8;
   public static final int[] g;
   public static final int g0;
   public static final int g1;
   public static final int g3;
   public static final int g4;
   public static final int g7;
   public static final int g8;
   public static final int[] h;
   public static final int h0;
   public static final int h1;
   public static final int h2;
   public static final int h3;
   public static final int h4;
   public static final int h6;
   public static final int h7;
   public static final int h8;
   public static final int[] i;
   public static final int i0;
   public static final int i1;
   public static final int i3;
   public static final int i5;
   public static final int i6;
   public static final int i7;
   public static final int i8;
   public static final int[] j;
   public static final int j0;
   public static final int j1;
   public static final int j4;
   public static final int j6;
   public static final int j7;
   public static final int j8;
   public static final int[] k;
   public static final int k0;
   public static final int k1;
   public static final int k3;
   public static final int k4;
   public static final int k6;
   public static final int k7;
   public static final int k8;
   public static final int[] l;
   public static final int l0;
   public static final int l1;
   public static final int l3;
   public static final int l6;
   public static final int l7;
   public static final int[] m;
   public static final int m0;
   public static final int m1;
   public static final int m2;
   public static final int m3;
   public static final int m6;
   public static final int m7;
   public static final int m8;
   /**
    * The single-letter int fields n, o, p, x, y and z sit among the arrays in alphabetical order.
    * They are plain positions like the others: n and x are set to 0, o and y to 1, and p and z to
    * 2.
    */
   public static final int n;
   public static final int n0;
   public static final int n2;
   public static final int n4;
   public static final int n6;
   public static final int n7;
   public static final int n8;
   public static final int o;
   public static final int o0;
   public static final int o2;
   public static final int o3;
   public static final int o4;
   public static final int o5;
   public static final int o6;
   public static final int o7;
   public static final int o8;
   public static final int p;
   public static final int p0;
   public static final int p1;
   public static final int p3;
   public static final int p4;
   public static final int p6;
   public static final int p7;
   public static final int[] q;
   public static final int q0;
   public static final int q1;
   public static final int q3;
   public static final int q6;
   public static final int q7;
   public static final int[] r;
   public static final int r0;
   public static final int r1;
   public static final int r3;
   public static final int r4;
   public static final int r5;
   public static final int r6;
   public static final int r7;
   public static final int[] s;
   public static final int s3;
   public static final int s4;
   public static final int s5;
   public static final int s6;
   public static final int s7;
   public static final int[] t;
   public static final int t1;
   public static final int t3;
   public static final int t4;
   public static final int t5;
   public static final int t6;
   public static final int t7;
   public static final int[] u;
   public static final int u1;
   public static final int u3;
   public static final int u5;
   public static final int u6;
   public static final int u7;
   public static final int[] v;
   public static final int v0;
   public static final int v3;
   public static final int v5;
   public static final int v6;
   public static final int v7;
   public static final int[] w;
   public static final int w1;
   public static final int w5;
   public static final int w6;
   public static final int w7;
   public static final int x;
   public static final int x1;
   public static final int x3;
   public static final int x5;
   public static final int x6;
   public static final int x7;
   public static final int y;
   public static final int y0;
   public static final int y1;
   public static final int y3;
   public static final int y5;
   public static final int y6;
   public static final int y7;
   public static final int z;
   public static final int z0;
   public static final int z3;
   public static final int z5;
   public static final int z6;
   public static final int z7;
   /**
    * From here on, only array fields are declared, under capital or digit-suffixed names. Like a
    * to w, each is a final reference to a new int array built once in the static block.
    */
   public static final int[] J;
   public static final int[] S;
   public static final int[] T;
   public static final int[] W;
   public static final int[] s0;
   public static final int[] t0;
   public static final int[] u0;
   public static final int[] w0;
   public static final int[] x0;
   public static final int[] n1;
   public static final int[] o1;
   public static final int[] s1;
   public static final int[] v1;
   public static final int[] z1;
   public static final int[] A1;
   public static final int[] B1;
   public static final int[] C1;
   public static final int[] D1;
   public static final int[] E1;
   public static final int[] F1;
   public static final int[] G1;
   public static final int[] H1;
   public static final int[] I1;
   public static final int[] J1;
   public static final int[] K1;
   public static final int[] L1;
   public static final int[] M1;
   public static final int[] N1;
   public static final int[] Q1;
   public static final int[] g2;
   public static final int[] i2;
   public static final int[] j2;
   public static final int[] k2;
   public static final int[] l2;
   public static final int[] p2;
   public static final int[] q2;
   public static final int[] r2;
   public static final int[] s2;
   public static final int[] t2;
   public static final int[] u2;
   public static final int[] v2;
   public static final int[] w2;
   public static final int[] x2;
   public static final int[] y2;
   public static final int[] z2;
   public static final int[] A2;
   public static final int[] B2;
   public static final int[] C2;
   public static final int[] D2;
   public static final int[] E2;
   public static final int[] F2;
   public static final int[] G2;
   public static final int[] H2;
   public static final int[] O2;
   public static final int[] j3;
   public static final int[] n3;
   public static final int[] w3;
   public static final int[] H3;
   public static final int[] S3;
   public static final int[] d4;
   public static final int[] e4;
   public static final int[] f4;
   public static final int[] i4;
   public static final int[] l4;
   public static final int[] m4;
   public static final int[] q4;
   public static final int[] u4;
   public static final int[] v4;
   public static final int[] w4;
   public static final int[] x4;
   public static final int[] y4;
   public static final int[] z4;
   public static final int[] A4;
   public static final int[] B4;
   public static final int[] C4;
   public static final int[] D4;
   public static final int[] E4;
   public static final int[] F4;
   public static final int[] L4;
   public static final int[] a5;
   public static final int[] b5;
   public static final int[] c5;
   public static final int[] d5;
   public static final int[] e5;
   public static final int[] f5;
   public static final int[] g5;
   public static final int[] h5;
   public static final int[] j5;
   public static final int[] k5;
   public static final int[] l5;
   public static final int[] m5;
   public static final int[] n5;
   public static final int[] p5;
   public static final int[] q5;
   public static final int[] B5;
   public static final int[] L5;
   public static final int[] M5;
   public static final int[] N5;
   public static final int[] Y5;
   public static final int[] Z5;
   public static final int[] a6;
   public static final int[] b6;
   public static final int[] c6;
   public static final int[] d6;
   public static final int[] e6;
   public static final int[] f6;
   public static final int[] g6;
   public static final int[] H6;
   public static final int[] V6;
   public static final int[] X6;
   public static final int[] l8;
   public static final int[] p8;
   public static final int[] q8;
   public static final int[] r8;
   public static final int[] s8;
   public static final int[] t8;
   public static final int[] u8;
   public static final int[] v8;
   public static final int[] w8;
   /**
    * This is the last field declared. Java requires every static final field to be definitely
    * assigned exactly once by the end of the static initializer. If an assignment is removed from
    * the block below, or a second one is added, compilation fails.
    */
   public static final int[] x8;

   static {
      // The block runs once, the first time the class is initialized, and the JVM finishes it
      // before any other class can read a field. A first read of R$styleable.A therefore starts
      // initialization and returns 3. The int assignments come first and the array assignments
      // follow, but no assignment depends on another, so their order changes no value.
      A = 3;
      A0 = 2;
      A3 = 3;
      A5 = 9;
      A6 = 19;
      A7 = 28;
      B = 4;
      B0 = 3;
      B3 = 4;
      B6 = 20;
      B7 = 29;
      C = 5;
      C0 = 4;
      C3 = 5;
      // This is the first field set to 0. C5, G4, I2, I3, I6, M4, O1, O5, P2 and others also get
      // 0, and groups of other fields share 1, 2 and so on. That repetition is expected when each
      // field counts positions within a different array. Two equal values say nothing about two
      // fields belonging together.
      C5 = 0;
      C6 = 21;
      C7 = 30;
      D = 6;
      D0 = 5;
      D3 = 6;
      D5 = 1;
      D6 = 22;
      D7 = 31;
      E = 7;
      E0 = 6;
      E3 = 7;
      E5 = 2;
      E6 = 23;
      E7 = 32;
      F = 8;
      F0 = 7;
      F3 = 8;
      F5 = 3;
      F6 = 24;
      F7 = 33;
      G = 9;
      G0 = 8;
      G3 = 9;
      G4 = 0;
      G5 = 4;
      G6 = 25;
      G7 = 34;
      H = 10;
      H0 = 9;
      H4 = 1;
      H5 = 5;
      H7 = 35;
      I = 11;
      I0 = 10;
      I2 = 0;
      I3 = 0;
      I4 = 2;
      I5 = 6;
      I6 = 0;
      I7 = 36;
      J0 = 11;
      J2 = 1;
      J3 = 1;
      J4 = 3;
      J5 = 9;
      J6 = 1;
      J7 = 37;
      K = 1;
      K0 = 12;
      K2 = 2;
      K3 = 2;
      K4 = 4;
      K5 = 10;
      K6 = 2;
      K7 = 38;
      L = 2;
      L0 = 13;
      L2 = 3;
      L3 = 3;
      L6 = 3;
      L7 = 39;
      M = 3;
      M0 = 14;
      M2 = 4;
      M3 = 4;
      M4 = 0;
      M6 = 4;
      M7 = 40;
      N = 4;
      N0 = 15;
      N2 = 5;
      N3 = 5;
      N4 = 1;
      N6 = 5;
      N7 = 41;
      O = 5;
      O0 = 16;
      O1 = 0;
      O3 = 6;
      O4 = 2;
      O5 = 0;
      O6 = 6;
      O7 = 42;
      P = 6;
      P0 = 17;
      P1 = 1;
      P2 = 0;
      P3 = 7;
      P4 = 3;
      P5 = 1;
      P6 = 7;
      P7 = 43;
      Q = 7;
      Q0 = 18;
      Q2 = 1;
      Q3 = 11;
      Q4 = 4;
      Q5 = 2;
      Q6 = 8;
      Q7 = 44;
      R = 8;
      R0 = 19;
      R1 = 0;
      R2 = 2;
      R3 = 12;
      R4 = 5;
      R5 = 3;
      R6 = 9;
      R7 = 45;
      S0 = 20;
      S1 = 1;
      S2 = 3;
      S4 = 6;
      S5 = 4;
      S6 = 10;
      S7 = 46;
      T0 = 21;
      T1 = 2;
      T2 = 4;
      T3 = 0;
      T4 = 7;
      T5 = 5;
      T6 = 12;
      T7 = 47;
      U = 0;
      U0 = 22;
      U1 = 3;
      U2 = 5;
      U3 = 1;
      U4 = 8;
      U5 = 6;
      U6 = 14;
      U7 = 48;
      V = 1;
      V0 = 23;
      V1 = 4;
      V2 = 6;
      V3 = 2;
      V4 = 9;
      V5 = 7;
      V7 = 49;
      W0 = 24;
      W1 = 5;
      W2 = 7;
      W3 = 3;
      W4 = 10;
      W5 = 8;
      W6 = 0;
      W7 = 50;
      X = 0;
      X0 = 25;
      X1 = 6;
      X2 = 8;
      X3 = 4;
      X4 = 11;
      X5 = 9;
      X7 = 51;
      Y = 1;
      Y0 = 26;
      Y1 = 7;
      Y2 = 9;
      Y3 = 6;
      Y4 = 12;
      Y6 = 0;
      Y7 = 52;
      Z = 2;
      Z0 = 27;
      Z1 = 8;
      Z2 = 10;
      Z3 = 7;
      Z4 = 13;
      Z6 = 1;
      Z7 = 53;
      a0 = 3;
      a1 = 28;
      a2 = 9;
      a3 = 11;
      a4 = 8;
      a7 = 2;
      a8 = 54;
      b0 = 4;
      b1 = 29;
      b2 = 10;
      b3 = 12;
      b4 = 9;
      b7 = 3;
      b8 = 55;
      c0 = 5;
      c1 = 30;
      c2 = 11;
      c3 = 13;
      c4 = 10;
      c7 = 4;
      c8 = 56;
      d0 = 6;
      d1 = 31;
      d2 = 12;
      d3 = 14;
      d7 = 5;
      // The values of the fields before and after this one do not form an unbroken sequence. c8 is
      // 56 and d8 is 59, and nothing here is set to 57 or 58. A position can be skipped when its
      // entry has no field, so the value of one field cannot be worked out from its neighbours.
      d8 = 59;
      e0 = 7;
      e1 = 32;
      e2 = 15;
      e3 = 15;
      e7 = 6;
      e8 = 60;
      f0 = 8;
      f1 = 33;
      f2 = 16;
      f3 = 16;
      f7 = 7;
      f8 = 61;
      g0 = 9;
      g1 = 34;
      g3 = 19;
      g4 = 0;
      g7 = 8;
      g8 = 62;
      h0 = 10;
      h1 = 35;
      h2 = 0;
      h3 = 20;
      h4 = 1;
      h6 = 0;
      h7 = 9;
      h8 = 63;
      i0 = 11;
      i1 = 36;
      i3 = 21;
      i5 = 0;
      i6 = 1;
      i7 = 10;
      i8 = 64;
      j0 = 12;
      j1 = 37;
      j4 = 0;
      j6 = 2;
      j7 = 11;
      j8 = 65;
      k0 = 13;
      k1 = 39;
      k3 = 0;
      k4 = 1;
      k6 = 3;
      k7 = 12;
      // This is the largest value assigned anywhere in the block, and every int value lies between
      // 0 and 66. Reading index 66 needs an array of at least 67 entries. The only arrays built
      // here that are long enough are v (127 entries), D1 (124), G1 (122), E1 (115), A2 (76) and
      // X6 (67). On any shorter array, index 66 throws ArrayIndexOutOfBoundsException.
      k8 = 66;
      l0 = 14;
      l1 = 40;
      l3 = 1;
      l6 = 4;
      l7 = 13;
      m0 = 15;
      m1 = 41;
      m2 = 0;
      m3 = 2;
      m6 = 5;
      m7 = 14;
      m8 = 0;
      n = 0;
      n0 = 16;
      n2 = 1;
      n4 = 0;
      n6 = 6;
      n7 = 15;
      n8 = 1;
      o = 1;
      o0 = 17;
      o2 = 2;
      o3 = 1;
      o4 = 1;
      o5 = 0;
      o6 = 7;
      o7 = 16;
      o8 = 2;
      p = 2;
      p0 = 18;
      p1 = 0;
      p3 = 2;
      p4 = 2;
      p6 = 8;
      p7 = 17;
      q0 = 19;
      q1 = 1;
      q3 = 3;
      q6 = 9;
      q7 = 18;
      r0 = 20;
      r1 = 2;
      r3 = 4;
      r4 = 0;
      r5 = 0;
      r6 = 10;
      r7 = 19;
      s3 = 6;
      s4 = 1;
      s5 = 1;
      s6 = 11;
      s7 = 20;
      t1 = 0;
      t3 = 7;
      t4 = 2;
      t5 = 2;
      t6 = 12;
      t7 = 21;
      u1 = 1;
      u3 = 8;
      u5 = 3;
      u6 = 13;
      u7 = 22;
      v0 = 3;
      v3 = 9;
      v5 = 4;
      v6 = 14;
      v7 = 23;
      w1 = 0;
      w5 = 5;
      w6 = 15;
      w7 = 24;
      x = 0;
      x1 = 1;
      x3 = 0;
      x5 = 6;
      x6 = 16;
      x7 = 25;
      y = 1;
      y0 = 0;
      y1 = 2;
      y3 = 1;
      y5 = 7;
      y6 = 17;
      y7 = 26;
      z = 2;
      z0 = 1;
      z3 = 2;
      z5 = 8;
      z6 = 18;
      z7 = 27;
      // The array a holds 29 ids, so its valid positions are 0 to 28, and it lists them in
      // ascending order. An id inserted in the middle moves every later id up by one. Any position
      // that callers pair with a and that points past the insertion point then refers to a
      // different id. For example, 2130969063 sits at position 12 today and would move to 13.
      a = new int[]{
         2130968693,
         2130968700,
         2130968701,
         2130968958,
         2130968959,
         2130968960,
         2130968961,
         2130968962,
         2130968963,
         2130969003,
         2130969029,
         2130969030,
         2130969063,
         2130969189,
         2130969196,
         2130969204,
         2130969205,
         2130969209,
         2130969229,
         2130969253,
         2130969377,
         2130969529,
         2130969604,
         2130969623,
         2130969624,
         2130969790,
         2130969794,
         2130969931,
         2130969945
      };
      // The arrays b and c each hold a single id, so position 0 is the only valid index. The id in
      // b, 16842931, is also the first entry of I1, C2 and b5.
      b = new int[]{16842931};
      c = new int[]{16843071};
      // The arrays d and q are both empty, so no index is valid for them and any element read
      // throws ArrayIndexOutOfBoundsException. A TypedArray built from either array has length 0.
      d = new int[0];
      // The array e has six ids, and five of them also appear in a, but the positions differ. For
      // example, 2130969189 is at position 3 in e and at position 13 in a (0:2130968693,
      // 1:2130968700, 2:2130968701, 3 to 8:2130968958 to 2130968963, 9:2130969003, 10:2130969029,
      // 11:2130969030, 12:2130969063, 13:2130969189). A position therefore cannot be carried from
      // one array to another.
      e = new int[]{2130968693, 2130968700, 2130968894, 2130969189, 2130969794, 2130969945};
      f = new int[]{2130969093, 2130969235};
      g = new int[]{16842994, 2130968759, 2130968762, 2130969366, 2130969367, 2130969525, 2130969699, 2130969715};
      // The array h has the same six ids in the same order as a6, which is assigned further down.
      // The two are separate array objects, so an element written into one does not change the
      // other.
      h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
      i = new int[]{16842960, 16843161};
      // The array j starts with 16843161. That id is the only entry of b6 and the second entry of
      // i, so it sits at position 0 in j and b6 but at position 1 in i.
      j = new int[]{16843161, 16843849, 16843850, 16843851};
      k = new int[]{16842964, 16843919, 16844096, 2130969063, 2130969094, 2130969356, 2130969357, 2130969780};
      l = new int[]{2130969771, 2130969772, 2130969776, 2130969777};
      // The array m holds three consecutive ids at positions 0, 1 and 2. Its valid indexes are
      // those three values and no others.
      m = new int[]{2130969352, 2130969353, 2130969354};
      q = new int[0];
      r = new int[]{16843033, 2130969738, 2130969929, 2130969930};
      s = new int[]{16843074, 2130969924, 2130969925, 2130969926};
      t = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
      // The array u has 22 entries, so positions 0 to 21. Its first id, 16842804, also opens t,
      // x0, q4, l8 and q8. The rest of u lists ids in ascending order from 2130968686 to
      // 2130969898.
      u = new int[]{
         16842804,
         2130968686,
         2130968687,
         2130968688,
         2130968689,
         2130968690,
         2130969042,
         2130969043,
         2130969044,
         2130969045,
         2130969047,
         2130969048,
         2130969049,
         2130969050,
         2130969069,
         2130969131,
         2130969167,
         2130969176,
         2130969281,
         2130969359,
         2130969843,
         2130969898
      };
      // At 127 entries, v is the longest array here, with valid positions 0 to 126. Because it is
      // so long, any int field value from 0 to 66 is a valid index into it. Looking up the wrong
      // array with one of those values therefore raises no exception; it silently reads the wrong
      // entry.
      v = new int[]{
         16842839,
         16842926,
         2130968578,
         2130968579,
         2130968580,
         2130968581,
         2130968582,
         2130968583,
         2130968584,
         2130968585,
         2130968586,
         2130968587,
         2130968588,
         2130968589,
         2130968590,
         2130968592,
         2130968593,
         2130968594,
         2130968595,
         2130968596,
         2130968597,
         2130968598,
         2130968599,
         2130968600,
         2130968601,
         2130968602,
         2130968603,
         2130968604,
         2130968605,
         2130968606,
         2130968607,
         2130968608,
         2130968609,
         2130968610,
         2130968615,
         2130968662,
         2130968663,
         2130968664,
         2130968665,
         2130968685,
         2130968731,
         2130968751,
         2130968752,
         2130968753,
         2130968754,
         2130968755,
         2130968764,
         2130968765,
         2130968840,
         2130968851,
         2130968907,
         2130968908,
         2130968909,
         2130968911,
         2130968912,
         2130968913,
         2130968914,
         2130968932,
         2130968934,
         2130968945,
         2130968973,
         2130969020,
         2130969025,
         2130969026,
         2130969032,
         2130969037,
         2130969054,
         2130969055,
         2130969059,
         2130969060,
         2130969062,
         2130969204,
         2130969223,
         2130969362,
         2130969363,
         2130969364,
         2130969365,
         2130969368,
         2130969369,
         2130969370,
         2130969371,
         2130969372,
         2130969373,
         2130969374,
         2130969375,
         2130969376,
         2130969557,
         2130969558,
         2130969559,
         2130969603,
         2130969605,
         2130969631,
         2130969633,
         2130969634,
         2130969635,
         2130969666,
         2130969671,
         2130969673,
         2130969674,
         2130969726,
         2130969727,
         2130969807,
         2130969866,
         2130969868,
         2130969869,
         2130969870,
         2130969872,
         2130969873,
         2130969874,
         2130969875,
         2130969886,
         2130969887,
         2130969948,
         2130969949,
         2130969951,
         2130969952,
         2130969993,
         2130970008,
         2130970009,
         2130970010,
         2130970011,
         2130970012,
         2130970013,
         2130970014,
         2130970015,
         2130970016,
         2130970017
      };
      // The array w has 12 entries. It includes the adjacent pairs 2130969206/2130969207 and
      // 2130969991/2130969992, which sit at positions 6/7 and 10/11.
      w = new int[]{
         2130968694,
         2130968704,
         2130968705,
         2130968707,
         2130968708,
         2130968709,
         2130969206,
         2130969207,
         2130969450,
         2130969536,
         2130969991,
         2130969992
      };
      // The array J has nine entries. Its only id below 2130968576 is 16843065, at position 0, and
      // everything after it is in ascending order.
      J = new int[]{16843065, 2130969194, 2130969230, 2130969469, 2130969691, 2130969693, 2130969961, 2130969964, 2130969969};
      // The array S has 16 entries. Positions 2 to 8 hold the seven consecutive ids 2130969111 to
      // 2130969117, so within that run an entry's position is its id minus 2130969109.
      S = new int[]{
         2130968702,
         2130969063,
         2130969111,
         2130969112,
         2130969113,
         2130969114,
         2130969115,
         2130969116,
         2130969117,
         2130969197,
         2130969464,
         2130969528,
         2130969550,
         2130969552,
         2130969553,
         2130969645
      };
      T = new int[]{16843072, 2130969247};
      // The array W has 22 entries. All seven ids of u2 appear in it, in the same order, at
      // positions 13 to 19, while in u2 they sit at 0 to 6. So position 0 of u2 and position 13 of
      // W read the same id.
      W = new int[]{
         16843039,
         16843040,
         16843840,
         2130968702,
         2130968718,
         2130968719,
         2130968720,
         2130968721,
         2130968722,
         2130968724,
         2130968725,
         2130968726,
         2130969183,
         2130969402,
         2130969403,
         2130969404,
         2130969550,
         2130969552,
         2130969553,
         2130969556,
         2130969678,
         2130969686
      };
      // The array s0 has one entry and t0 has two. Their valid positions are 0, and 0 and 1.
      s0 = new int[]{2130968669};
      t0 = new int[]{2130969630, 2130969689};
      u0 = new int[]{
         16843071, 16843072, 2130968768, 2130968769, 2130968770, 2130968772, 2130968773, 2130968774, 2130968964, 2130968965, 2130968967, 2130968968, 2130968970
      };
      w0 = new int[]{16843016, 2130968837, 2130968838, 2130968839};
      // The array x0 has 42 entries, positions 0 to 41. It ends with 2130969888 and 2130969903,
      // which do not appear in any other array here.
      x0 = new int[]{
         16842804,
         16842901,
         16842904,
         16842923,
         16843039,
         16843087,
         16843237,
         2130968843,
         2130968844,
         2130968848,
         2130968849,
         2130968852,
         2130968853,
         2130968854,
         2130968856,
         2130968857,
         2130968858,
         2130968859,
         2130968860,
         2130968861,
         2130968862,
         2130968867,
         2130968868,
         2130968869,
         2130968871,
         2130968887,
         2130968888,
         2130968889,
         2130968890,
         2130968891,
         2130968892,
         2130968893,
         2130969081,
         2130969195,
         2130969210,
         2130969215,
         2130969649,
         2130969678,
         2130969686,
         2130969695,
         2130969888,
         2130969903
      };
      // The array n1 has seven ids, and its last two, 2130969716 and 2130969718, are not
      // consecutive. Its positions 5 and 6 correspond to ids two apart, so position cannot be
      // derived from id arithmetic.
      n1 = new int[]{2130968842, 2130968863, 2130968864, 2130968865, 2130969675, 2130969716, 2130969718};
      o1 = new int[]{2130969231, 2130969233, 2130969234};
      s1 = new int[]{2130968883, 2130968886};
      v1 = new int[]{2130968884, 2130969433, 2130969676};
      // The array z1 has 24 entries. Positions 4 to 11 hold the eight consecutive ids 2130969096
      // to 2130969103.
      z1 = new int[]{
         2130968898,
         2130968899,
         2130968900,
         2130968971,
         2130969096,
         2130969097,
         2130969098,
         2130969099,
         2130969100,
         2130969101,
         2130969102,
         2130969103,
         2130969110,
         2130969178,
         2130969453,
         2130969656,
         2130969658,
         2130969781,
         2130969931,
         2130969933,
         2130969934,
         2130969941,
         2130969944,
         2130969947
      };
      A1 = new int[]{2130969290, 2130969291};
      B1 = new int[]{16843173, 16843551, 16844359, 2130968670, 2130969277};
      C1 = new int[]{16843015, 2130968756, 2130968766, 2130968767};
      // The array D1 has 124 entries. Its long middle run of ids also appears in E1, G1 and A2,
      // but at different offsets. For example, 16843551 is at position 13 in D1 but at position 15
      // in G1, because G1 places 16843189 and 16843190 before it.
      D1 = new int[]{
         16842948,
         16842960,
         16842972,
         16842996,
         16842997,
         16842999,
         16843000,
         16843001,
         16843002,
         16843039,
         16843040,
         16843071,
         16843072,
         16843551,
         16843552,
         16843553,
         16843554,
         16843555,
         16843556,
         16843557,
         16843558,
         16843559,
         16843560,
         16843701,
         16843702,
         16843770,
         16843840,
         2130968674,
         2130968675,
         2130968713,
         2130968714,
         2130968715,
         2130968835,
         2130968953,
         2130968954,
         2130969041,
         2130969147,
         2130969148,
         2130969149,
         2130969150,
         2130969151,
         2130969152,
         2130969153,
         2130969154,
         2130969155,
         2130969156,
         2130969157,
         2130969158,
         2130969159,
         2130969161,
         2130969162,
         2130969163,
         2130969164,
         2130969165,
         2130969185,
         2130969292,
         2130969293,
         2130969294,
         2130969295,
         2130969296,
         2130969297,
         2130969298,
         2130969299,
         2130969300,
         2130969301,
         2130969302,
         2130969303,
         2130969304,
         2130969305,
         2130969306,
         2130969307,
         2130969308,
         2130969309,
         2130969310,
         2130969311,
         2130969312,
         2130969313,
         2130969314,
         2130969315,
         2130969316,
         2130969317,
         2130969318,
         2130969319,
         2130969320,
         2130969321,
         2130969322,
         2130969323,
         2130969324,
         2130969325,
         2130969326,
         2130969327,
         2130969328,
         2130969329,
         2130969330,
         2130969331,
         2130969332,
         2130969333,
         2130969334,
         2130969335,
         2130969336,
         2130969337,
         2130969339,
         2130969340,
         2130969341,
         2130969342,
         2130969343,
         2130969344,
         2130969345,
         2130969346,
         2130969347,
         2130969350,
         2130969355,
         2130969519,
         2130969520,
         2130969565,
         2130969573,
         2130969601,
         2130969625,
         2130969626,
         2130969627,
         2130969972,
         2130969974,
         2130969976,
         2130969998
      };
      // The array E1 has 115 entries. Its list differs from D1's from position 1 on: E1 has
      // 16842965 to 16842969 where D1 has 16842960. So every later shared id sits at a different
      // position in the two arrays.
      E1 = new int[]{
         16842948,
         16842965,
         16842966,
         16842967,
         16842968,
         16842969,
         16842972,
         16842996,
         16842997,
         16842998,
         16842999,
         16843000,
         16843001,
         16843002,
         16843039,
         16843040,
         16843071,
         16843072,
         16843699,
         16843700,
         16843701,
         16843702,
         16843840,
         16844091,
         16844092,
         2130968713,
         2130968714,
         2130968715,
         2130968835,
         2130968875,
         2130968876,
         2130968877,
         2130968878,
         2130968879,
         2130968950,
         2130968953,
         2130968954,
         2130969147,
         2130969148,
         2130969149,
         2130969150,
         2130969151,
         2130969152,
         2130969153,
         2130969154,
         2130969155,
         2130969156,
         2130969157,
         2130969158,
         2130969159,
         2130969161,
         2130969162,
         2130969163,
         2130969164,
         2130969165,
         2130969185,
         2130969284,
         2130969292,
         2130969293,
         2130969294,
         2130969295,
         2130969296,
         2130969297,
         2130969298,
         2130969299,
         2130969300,
         2130969301,
         2130969302,
         2130969303,
         2130969304,
         2130969305,
         2130969306,
         2130969307,
         2130969308,
         2130969309,
         2130969310,
         2130969311,
         2130969312,
         2130969313,
         2130969314,
         2130969315,
         2130969316,
         2130969317,
         2130969318,
         2130969319,
         2130969320,
         2130969321,
         2130969322,
         2130969323,
         2130969324,
         2130969325,
         2130969326,
         2130969327,
         2130969328,
         2130969329,
         2130969330,
         2130969331,
         2130969332,
         2130969333,
         2130969334,
         2130969335,
         2130969336,
         2130969337,
         2130969339,
         2130969340,
         2130969341,
         2130969342,
         2130969343,
         2130969344,
         2130969345,
         2130969346,
         2130969347,
         2130969350,
         2130969351,
         2130969355
      };
      F1 = new int[]{2130968956, 2130969578};
      // The array G1 has 122 entries. It omits 2130969310 and 2130969333, which D1 contains. Each
      // omission shifts the ids after it one position earlier compared with a list that keeps
      // them.
      G1 = new int[]{
         16842948,
         16842960,
         16842972,
         16842996,
         16842997,
         16842999,
         16843000,
         16843001,
         16843002,
         16843039,
         16843040,
         16843071,
         16843072,
         16843189,
         16843190,
         16843551,
         16843552,
         16843553,
         16843554,
         16843555,
         16843556,
         16843557,
         16843558,
         16843559,
         16843560,
         16843701,
         16843702,
         16843770,
         16843840,
         2130968674,
         2130968675,
         2130968713,
         2130968714,
         2130968715,
         2130968835,
         2130968949,
         2130968953,
         2130968954,
         2130969019,
         2130969041,
         2130969147,
         2130969148,
         2130969149,
         2130969150,
         2130969151,
         2130969152,
         2130969153,
         2130969154,
         2130969155,
         2130969156,
         2130969157,
         2130969158,
         2130969159,
         2130969161,
         2130969162,
         2130969163,
         2130969164,
         2130969165,
         2130969185,
         2130969292,
         2130969293,
         2130969294,
         2130969295,
         2130969296,
         2130969297,
         2130969298,
         2130969299,
         2130969300,
         2130969301,
         2130969302,
         2130969303,
         2130969304,
         2130969305,
         2130969306,
         2130969307,
         2130969308,
         2130969309,
         2130969311,
         2130969312,
         2130969313,
         2130969314,
         2130969315,
         2130969316,
         2130969317,
         2130969318,
         2130969319,
         2130969320,
         2130969321,
         2130969322,
         2130969323,
         2130969324,
         2130969325,
         2130969326,
         2130969327,
         2130969328,
         2130969329,
         2130969330,
         2130969331,
         2130969332,
         2130969334,
         2130969335,
         2130969336,
         2130969337,
         2130969339,
         2130969340,
         2130969341,
         2130969342,
         2130969343,
         2130969344,
         2130969345,
         2130969346,
         2130969347,
         2130969350,
         2130969355,
         2130969519,
         2130969520,
         2130969565,
         2130969573,
         2130969601,
         2130969627,
         2130969974,
         2130969976
      };
      H1 = new int[]{2130969276, 2130969779};
      I1 = new int[]{16842931, 2130969287, 2130969288, 2130969289, 2130969338, 2130969348, 2130969349};
      J1 = new int[]{2130968683, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969004, 2130969005, 2130969006, 2130969466};
      K1 = new int[]{2130968681, 2130968682, 2130968710, 2130968906, 2130969046, 2130969182, 2130969725, 2130969909};
      // The array L1 holds only 2130969063. That id also appears in a, k, S, M1, Q1, O2, L4, b5
      // and N5, each time at its own position. In L1 it can only be read at position 0.
      L1 = new int[]{2130969063};
      M1 = new int[]{2130968897, 2130969063, 2130969104, 2130969195, 2130969695, 2130969709};
      N1 = new int[]{2130968716, 2130968717};
      Q1 = new int[]{
         16842766, 2130968702, 2130968703, 2130968730, 2130969063, 2130969081, 2130969118, 2130969119, 2130969195, 2130969208, 2130969452, 2130969621, 2130969649, 2130969678, 2130969686, 2130969695, 2130969985
      };
      g2 = new int[]{2130968716};
      i2 = new int[]{2130969264, 2130969360};
      j2 = new int[]{2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174};
      k2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969166, 2130969175, 2130969176, 2130969177, 2130969981};
      l2 = new int[]{16843017, 16843264, 2130969179};
      // The array q2 is p2 with its middle id, 16842960, removed. As a result, 16842961 is at
      // position 2 in p2 but at position 1 in q2.
      p2 = new int[]{16842755, 16842960, 16842961};
      q2 = new int[]{16842755, 16842961};
      r2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      s2 = new int[]{16843173, 16844052};
      t2 = new int[]{2130968672, 2130968727, 2130968749, 2130968972, 2130968994, 2130969224, 2130969225, 2130969226, 2130969227, 2130969548, 2130969651, 2130969652, 2130969653, 2130970000};
      u2 = new int[]{2130969402, 2130969403, 2130969404, 2130969550, 2130969552, 2130969553, 2130969556};
      // The array v2 has 19 entries. Positions 0 to 9 are the ten consecutive ids 16843551 to
      // 16843560.
      v2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968996, 2130969181, 2130969519, 2130969521, 2130969972, 2130969974, 2130969976};
      // The arrays w2 and y2 both have 21 entries and share their first 16, but their tails
      // differ. w2 ends with 2130970002 to 2130970006, while y2 ends with 2130970001 to
      // 2130970005. So 2130970002 is at position 16 in w2 and at 17 in y2.
      w2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968996, 2130969181, 2130969519, 2130969521, 2130969974, 2130969976, 2130970002, 2130970003, 2130970004, 2130970005, 2130970006};
      x2 = new int[]{2130968996, 2130969041, 2130969181, 2130969274, 2130969521, 2130969565, 2130969567, 2130969568, 2130969569, 2130969570, 2130969719, 2130969974};
      y2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968996, 2130969181, 2130969519, 2130969521, 2130969974, 2130969976, 2130970001, 2130970002, 2130970003, 2130970004, 2130970005};
      z2 = new int[]{2130969181, 2130969521, 2130969522, 2130969523, 2130969538, 2130969540, 2130969541, 2130969978, 2130969979, 2130969980, 2130969995, 2130969996, 2130969997};
      // The array A2 has 76 entries. It leaves out 2130969326, which D1, E1 and G1 include and
      // which also appears in g5. Every id after that gap sits one position earlier in A2 than its
      // run would suggest.
      A2 = new int[]{
         16842948,
         16842996,
         16842997,
         16842999,
         16843000,
         16843001,
         16843002,
         16843701,
         16843702,
         2130968713,
         2130968714,
         2130968715,
         2130968835,
         2130968953,
         2130968954,
         2130969185,
         2130969292,
         2130969293,
         2130969294,
         2130969295,
         2130969296,
         2130969297,
         2130969298,
         2130969299,
         2130969300,
         2130969301,
         2130969302,
         2130969303,
         2130969304,
         2130969305,
         2130969306,
         2130969307,
         2130969308,
         2130969309,
         2130969310,
         2130969311,
         2130969312,
         2130969313,
         2130969314,
         2130969315,
         2130969316,
         2130969317,
         2130969318,
         2130969319,
         2130969320,
         2130969321,
         2130969322,
         2130969323,
         2130969324,
         2130969325,
         2130969327,
         2130969328,
         2130969329,
         2130969330,
         2130969331,
         2130969332,
         2130969333,
         2130969334,
         2130969335,
         2130969336,
         2130969337,
         2130969339,
         2130969340,
         2130969341,
         2130969342,
         2130969343,
         2130969344,
         2130969345,
         2130969346,
         2130969347,
         2130969350,
         2130969355,
         2130969451,
         2130969455,
         2130969468,
         2130969472
      };
      // The array B2 has nine entries, and C2 four. C2 begins with 16842931 and then 16842996,
      // 16842997, which also appear in D1, G1 and A2.
      B2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969030, 2130969035, 2130969462, 2130969694};
      C2 = new int[]{16842931, 16842996, 16842997, 16843137};
      D2 = new int[]{2130969228, 2130969232};
      E2 = new int[]{16843436, 16843437};
      F2 = new int[]{2130968695, 2130968696, 2130968697, 2130968698};
      G2 = new int[]{2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410};
      H2 = new int[]{16843296, 16843916, 2130969711, 2130969712, 2130969713, 2130969714};
      // The array O2 has 22 entries. It ends with 2130969946, and its positions 3 to 6 hold the
      // four consecutive ids 16843191 to 16843194, the same run that opens w3.
      O2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968702, 2130968703, 2130968982, 2130969063, 2130969209, 2130969211, 2130969212, 2130969213, 2130969216, 2130969217, 2130969649, 2130969678, 2130969686, 2130969782, 2130969783, 2130969946};
      j3 = new int[]{2130968841, 2130969675, 2130969718};
      n3 = new int[]{16843277, 2130969007, 2130969008, 2130969009, 2130969010, 2130969535, 2130969632, 2130970018, 2130970019, 2130970020};
      w3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969245, 2130969257, 2130969258, 2130969265, 2130969266, 2130969270};
      H3 = new int[]{16843237, 2130968771, 2130968843, 2130968845, 2130968846, 2130968847, 2130968848, 2130969649, 2130969678, 2130969686, 2130969773, 2130969782, 2130969783};
      S3 = new int[]{16843015, 2130968756, 2130968758, 2130968760, 2130968761, 2130968766, 2130968834, 2130968850, 2130969084, 2130969090, 2130969986};
      d4 = new int[]{2130969774, 2130969775};
      e4 = new int[]{2130969031, 2130969033, 2130969034, 2130969036, 2130969282};
      // Both ids in f4, 2130968766 and 2130969986, also appear in S3, and e6 holds the second one
      // alone. That one id is at position 1 in f4, position 0 in e6 and position 10 in S3.
      f4 = new int[]{2130968766, 2130969986};
      // The pair 2130969678 and 2130969686 makes up i4 and also appears in W, x0, Q1, O2, H3, L4,
      // b5, B5, N5 and X6. In i4 they are at positions 0 and 1; elsewhere they usually sit near
      // the end.
      i4 = new int[]{2130969678, 2130969686};
      l4 = new int[]{2130969912, 2130969913, 2130969914, 2130969965, 2130969966, 2130969967};
      // The arrays m4 and q4 differ only in their first id, 16843958 versus 16842804. Both
      // continue with 16844159 and 2130969359 at positions 1 and 2.
      m4 = new int[]{16843958, 16844159, 2130969359};
      q4 = new int[]{16842804, 16844159, 2130969359};
      u4 = new int[]{2130968885, 2130969275};
      v4 = new int[]{2130969378, 2130969380, 2130969528, 2130969791, 2130969932};
      w4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
      // The array x4 has 23 entries, positions 0 to 22. Its thirteen lower ids come first, in
      // ascending order, followed by ten higher ones.
      x4 = new int[]{
         16842754,
         16842766,
         16842960,
         16843014,
         16843156,
         16843230,
         16843231,
         16843233,
         16843234,
         16843235,
         16843236,
         16843237,
         16843375,
         2130968591,
         2130968611,
         2130968613,
         2130968671,
         2130968957,
         2130969216,
         2130969217,
         2130969537,
         2130969692,
         2130969954
      };
      y4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969620, 2130969784};
      z4 = new int[]{2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478};
      A4 = new int[]{2130968674, 2130968675, 2130969041, 2130969518, 2130969520, 2130969565, 2130969625, 2130969626, 2130969627, 2130969974};
      B4 = new int[]{2130969539, 2130969542};
      C4 = new int[]{2130968679, 2130968995, 2130969284, 2130969479, 2130969519, 2130969696};
      D4 = new int[]{2130969011, 2130969285};
      E4 = new int[]{2130969840, 2130969841, 2130969842};
      F4 = new int[]{16843093, 16843097, 16843173, 2130969401, 2130969678};
      L4 = new int[]{2130968702, 2130969063, 2130969243, 2130969244, 2130969249, 2130969250, 2130969254, 2130969255, 2130969256, 2130969268, 2130969269, 2130969270, 2130969280, 2130969463};
      a5 = new int[]{2130969188, 2130969252, 2130969465, 2130969550, 2130969556};
      // The array b5 has 35 entries, positions 0 to 34. It opens with 16842931, the single id in
      // b, and positions 12 to 15 hold the four consecutive ids 2130969246, 2130969248, 2130969249
      // and 2130969250. 2130969247 is not among them; it appears in T.
      b5 = new int[]{
         16842931,
         16842964,
         16842973,
         16843039,
         2130968733,
         2130969033,
         2130969034,
         2130969052,
         2130969063,
         2130969188,
         2130969244,
         2130969246,
         2130969248,
         2130969249,
         2130969250,
         2130969251,
         2130969256,
         2130969257,
         2130969258,
         2130969259,
         2130969260,
         2130969261,
         2130969262,
         2130969263,
         2130969267,
         2130969270,
         2130969271,
         2130969463,
         2130969678,
         2130969686,
         2130969785,
         2130969786,
         2130969787,
         2130969788,
         2130969955
      };
      c5 = new int[]{2130968882, 2130969839};
      // The array d5 has 19 entries. Its last eight ids form two runs, 2130969733 to 2130969737
      // and 2130969956 to 2130969958.
      d5 = new int[]{
         2130968684, 2130969038, 2130969039, 2130969040, 2130969358, 2130969447, 2130969454, 2130969524, 2130969533, 2130969544, 2130969650, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969956, 2130969957, 2130969958
      };
      e5 = new int[]{16843126, 16843465, 2130969547};
      f5 = new int[]{2130969770};
      g5 = new int[]{16842972, 16843551, 2130969326, 2130969519, 2130969998};
      h5 = new int[]{2130969433};
      j5 = new int[]{2130969470, 2130969990};
      k5 = new int[]{2130969549, 2130969555};
      l5 = new int[]{16842948, 16842987, 16842993, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969286, 2130969648, 2130969724, 2130969763};
      m5 = new int[]{2130969237};
      n5 = new int[]{2130968723};
      p5 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968887, 2130968948, 2130969012, 2130969184, 2130969218, 2130969283, 2130969628, 2130969629, 2130969664, 2130969665, 2130969789, 2130969798, 2130969999};
      q5 = new int[]{2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987};
      B5 = new int[]{2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130969678, 2130969686, 2130969782, 2130969783};
      // The array L5 has 22 entries. It shares 2130969961 with J, where that id sits at position
      // 6, while in L5 it is at position 18.
      L5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969186, 2130969187, 2130969278, 2130969279, 2130969910, 2130969911, 2130969915, 2130969916, 2130969917, 2130969921, 2130969922, 2130969923, 2130969927, 2130969961, 2130969962, 2130969963, 2130969968};
      M5 = new int[]{2130969721, 2130969722, 2130969723};
      N5 = new int[]{16843039, 2130968612, 2130968676, 2130968699, 2130968702, 2130968703, 2130969063, 2130969448, 2130969678, 2130969686};
      Y5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969604};
      Z5 = new int[]{16842960, 2130968955};
      // The array a6 repeats h's six ids in the same order but is a separate object. Since both
      // are final, neither field can be pointed at the other's array.
      a6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
      // The array b6 has one entry, and c6 also has one. For each, position 0 is the only valid
      // index.
      b6 = new int[]{16843161};
      c6 = new int[]{2130969013};
      d6 = new int[]{16843044, 16843045, 16843074, 2130969698, 2130969732, 2130969803, 2130969804, 2130969808, 2130969918, 2130969919, 2130969920, 2130969960, 2130969970, 2130969971};
      e6 = new int[]{2130969986};
      f6 = new int[]{16842754, 16842994, 16843087};
      // The array g6 has 26 entries. They run from 2130969811 to 2130969838 but skip 2130969833
      // and 2130969835, so from position 22 on, an entry's position is no longer its id minus
      // 2130969811.
      g6 = new int[]{
         2130969811,
         2130969812,
         2130969813,
         2130969814,
         2130969815,
         2130969816,
         2130969817,
         2130969818,
         2130969819,
         2130969820,
         2130969821,
         2130969822,
         2130969823,
         2130969824,
         2130969825,
         2130969826,
         2130969827,
         2130969828,
         2130969829,
         2130969830,
         2130969831,
         2130969832,
         2130969834,
         2130969836,
         2130969837,
         2130969838
      };
      // The array H6 has 16 entries. Its last four ids, 2130969167, 2130969176, 2130969843 and
      // 2130969898, are also the last four of u.
      H6 = new int[]{
         16842901,
         16842902,
         16842903,
         16842904,
         16842906,
         16842907,
         16843105,
         16843106,
         16843107,
         16843108,
         16843692,
         16844165,
         2130969167,
         2130969176,
         2130969843,
         2130969898
      };
      V6 = new int[]{2130969893};
      // The array X6 has 67 entries, so its last valid position is 66, the largest value any int
      // field receives. It and the five longer arrays are the only ones that field value can
      // index.
      X6 = new int[]{
         16842766,
         16842906,
         16843039,
         16843071,
         16843088,
         16843095,
         16843098,
         2130968738,
         2130968739,
         2130968740,
         2130968741,
         2130968742,
         2130968743,
         2130968744,
         2130968745,
         2130968746,
         2130968747,
         2130968748,
         2130968988,
         2130968989,
         2130968990,
         2130968991,
         2130968992,
         2130968993,
         2130969073,
         2130969074,
         2130969075,
         2130969076,
         2130969077,
         2130969078,
         2130969085,
         2130969086,
         2130969087,
         2130969088,
         2130969089,
         2130969091,
         2130969092,
         2130969095,
         2130969190,
         2130969191,
         2130969192,
         2130969193,
         2130969200,
         2130969201,
         2130969202,
         2130969203,
         2130969560,
         2130969561,
         2130969562,
         2130969563,
         2130969564,
         2130969575,
         2130969576,
         2130969577,
         2130969617,
         2130969618,
         2130969619,
         2130969678,
         2130969686,
         2130969765,
         2130969766,
         2130969767,
         2130969768,
         2130969769,
         2130969795,
         2130969796,
         2130969797
      };
      l8 = new int[]{16842804, 2130969079, 2130969080};
      // The array p8 has 30 entries, positions 0 to 29. Its positions 5 to 10 hold the same six
      // consecutive ids, 2130968958 to 2130968963, that a holds at positions 3 to 8.
      p8 = new int[]{
         16842927,
         16843072,
         2130968757,
         2130968895,
         2130968896,
         2130968958,
         2130968959,
         2130968960,
         2130968961,
         2130968962,
         2130968963,
         2130969377,
         2130969379,
         2130969449,
         2130969463,
         2130969526,
         2130969527,
         2130969604,
         2130969790,
         2130969792,
         2130969793,
         2130969931,
         2130969935,
         2130969936,
         2130969937,
         2130969938,
         2130969939,
         2130969940,
         2130969942,
         2130969943
      };
      // The array q8 has eight entries. Its first seven ids are all below 16843100, and its last
      // id is 2130968702.
      q8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968702};
      // Each of the twelve ids in r8 also appears in D1, but r8 starts at 16843552, while D1's run
      // starts one id earlier at 16843551.
      r8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969972};
      s8 = new int[]{16842960, 2130968691, 2130968951, 2130968952, 2130969057, 2130969285, 2130969516, 2130969565, 2130969764, 2130969973, 2130969975};
      t8 = new int[]{2130968955, 2130969641, 2130969642, 2130969643, 2130969644};
      u8 = new int[]{16842752, 16842970, 2130969551, 2130969554, 2130969908};
      v8 = new int[]{16842964, 2130968702, 2130968703};
      // The array w8 holds only 16842948. That id is also the first entry of D1, E1, G1, A2 and
      // l5, so it is at position 0 in all six.
      w8 = new int[]{16842948};
      // This is the last assignment. Once it runs, the static block ends and every field in the
      // class holds its final value.
      x8 = new int[]{16842960, 16842994, 16842995};
   }

   /**
    * The constructor is private and empty, and nothing in the class calls it. So no R$styleable
    * object can be created from outside, and the class is used only through its static fields.
    */
   private R$styleable() {
   }
}
