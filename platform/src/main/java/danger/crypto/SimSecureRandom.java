package danger.crypto;

import java.util.Date;

/**
 * Each round hashes the clock, a counter and the pool. The digest becomes the new pool, and the
 * output is a separate hash of that new pool.
 */
class SimSecureRandom extends SecureRandomImpl
{
    public SimSecureRandom()
    {
        mEntropyPool=new byte[20];
        // Seeds the pool once from the platform generator.
        new java.security.SecureRandom().nextBytes(mEntropyPool);
    }

    public void getBytes(byte[] buffer, int offset, int length)
    {
        SimSHA sha;
        byte[] mixer;
        long ts;

        // lock on this object, since mEntropyPool is replaced inside the loop
        synchronized (this)
        {
            //we really cant assume anything
            while (length > 0)
            {
                sha=new SimSHA();

                mixer=new byte[8];

                ts=(new Date()).getTime();

                //so, we add the time...
                mixer[0] = (byte) ((ts>>24)&0xff);
                mixer[1] = (byte) ((mCounter>>24)&0xff);
                mixer[2] = (byte) ((ts>>16)&0xff);
                mixer[3] = (byte) ((mCounter>>16)&0xff);
                mixer[4] = (byte) ((ts>>8)&0xff);
                mixer[5] = (byte) ((mCounter>>8)&0xff);
                mixer[6] = (byte) ((ts)&0xff);
                mixer[7] = (byte) ((mCounter)&0xff);
                mCounter++;

                sha.update(mixer);

                sha.update(mEntropyPool);

                mEntropyPool=sha.digest();

                sha=new SimSHA();
                sha.update(new byte[] {1});
                sha.update(mEntropyPool);
                byte[] block=sha.digest();

                // A length of zero or less writes nothing.
                if (length>=mEntropyPool.length)
                {
                    System.arraycopy(block, 0, buffer, offset, mEntropyPool.length);
                    length-=mEntropyPool.length;
                    offset+=mEntropyPool.length;
                }
                else
                {
                    System.arraycopy(block, 0, buffer, offset, length);
                    length=0;
                    offset+=length;
                }
            }
        }
    }

    private int mCounter=1; //a counter
    private byte[] mEntropyPool; //our little entropy source
}
