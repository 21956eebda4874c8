// A C++ test model using the toolkit's macros.
CPPTESK_MODEL Adder {
public:
    int sum;
};

MODEL Counter {
    int count;
};

int SCENARIO = 1;
